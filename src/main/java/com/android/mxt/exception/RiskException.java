/*
 * Unchecked exception carrying just a message, so callers need not declare it.
 */
package com.android.mxt.exception;

public class RiskException extends RuntimeException{
  
  public RiskException(String message) {
		super(message);
		
	}

}
