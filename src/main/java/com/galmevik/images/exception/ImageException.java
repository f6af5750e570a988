/*
 * A checked exception for failures in the images module, built from a component, an operation and
 * detail text. The constructor formats these three into one message, which goes to the superclass
 * and is also kept for getMessage(Throwable), while the getters return each raw part.
 */
package com.galmevik.images.exception;

/**
 * Exception when an error occurs in the images module
 *
 */
public class ImageException extends Exception {
	
	private String errorInfo;
	private String imageComponent;
	private String imageComponentOperation;
	private String innerErrorMessage;
	
	public ImageException(String component, String operation, String details) {
		super(String.format("MbookImages error in component '%s', operation '%s' : %s",
				component, operation, details));
		errorInfo = String.format("MbookImages error in component '%s', operation '%s' : %s",
							component, operation, details);
		imageComponent = component;
		imageComponentOperation = operation;
		innerErrorMessage = details;
	}
	

    public String getImageComponent() {
        return imageComponent;
    }
    
    public String getImageComponentOperation() {
        return imageComponentOperation;
    }
    
    public String getInnerError() {
        return innerErrorMessage;
    }

    /**
     * This overload ignores its argument and returns the same text as the inherited getMessage().
     */
    public String getMessage(Throwable exc) {
        return errorInfo;
    }
}
