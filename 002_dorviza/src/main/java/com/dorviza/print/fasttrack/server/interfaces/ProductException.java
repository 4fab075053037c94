/*
 * Groups product-related failures under one exception type that carries a product id, with nested
 * subclasses for specific cases. Each subclass passes its own simple class name as the exception
 * message, so callers can tell the case from the message as well as from the type. Extra public
 * fields hold the name, job id or part number that the case is about.
 */
package com.dorviza.print.fasttrack.server.interfaces;

public class ProductException extends FastTrackException
{
    public String   iProductId  = null;

    /**
     * Keeps the product id in a public field, separate from the message passed to the superclass.
     */
    public ProductException(String productId, String message)
    {
        super(message);
        iProductId = productId;
    }

    public static class ProductNotFound extends ProductException
    {
        /**
         * The constructor's argument is stored as iProductId, and the class name becomes the
         * message.
         */
        public ProductNotFound(String message)
        {
            super(message, ProductNotFound.class.getSimpleName());
        }
    }
    
    public static class ProductNameNotFound extends ProductException
    {
        public String iProductName;
        
        /**
         * No product id is passed here, so iProductId stays null and the product name is kept
         * instead.
         */
        public ProductNameNotFound(String productName)
        {
            super(null, ProductNameNotFound.class.getSimpleName());
            iProductName = productName;
        }
    }
    
    public static class ProductNameExists extends ProductException
    {
        public String iProductName;
        
        public ProductNameExists(String productName)
        {
            super(null, ProductNameExists.class.getSimpleName());
            iProductName = productName;
        }
    }
    
    public static class ProductInUse extends ProductException
    {
        public ProductInUse(String message)
        {
            super(message, ProductInUse.class.getSimpleName());
        }
    }
    
    public static class ProductLinked extends ProductException
    {
        public String iJobId;
        /**
         * The product id goes to iProductId and the job id to iJobId.
         */
        public ProductLinked(String productId, String jobId)
        {
            super(productId, ProductLinked.class.getSimpleName());
            iJobId = jobId;
        }
    }

    public static class ProductNotLinked extends ProductException
    {
        public String iJobId;
        public ProductNotLinked(String productId, String jobId)
        {
            super(productId, ProductNotLinked.class.getSimpleName());
            iJobId = jobId;
        }
    }

    public static class WrongProductPart extends ProductException
    {
        public int iProductPart;
        public WrongProductPart(String jobId)
        {
            super(jobId, WrongProductPart.class.getSimpleName());
        }
    }

    public static class UnknownProductPart extends ProductException
    {
        public int iProductPart;
        public UnknownProductPart(int productPart)
        {
            super(null, UnknownProductPart.class.getSimpleName());
            iProductPart = productPart;
        }
    }


    public static class UnexistingProductPart extends ProductException
    {
        public int iProductPart;
        /**
         * The job id occupies the product id field, and the part number goes to iProductPart.
         */
        public UnexistingProductPart(String jobId, int productPart)
        {
            super(jobId, UnexistingProductPart.class.getSimpleName());
            iProductPart = productPart;
        }
    }
    
    
}
