package com.ralreto.db;

/**
 * Exception of a vendor handler.
 */
 public class VendorHandlerException extends Exception {

   /**
    * Raised by vendor handlers; none of the methods here throw it.
    */
   public VendorHandlerException() {
      super();
   }

   public VendorHandlerException(String msg) {
      super(msg);
   }
}
