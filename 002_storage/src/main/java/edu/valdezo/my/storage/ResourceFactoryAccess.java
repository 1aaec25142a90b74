/*
 * Hands out IResourceFactory objects through a ResourceFactoryAccess bean named
 * "resourceFactoryAccess", which is taken from an XML bean factory loaded from the class path.
 * Every lookup is passed to the IResourceFactoryCreator set on that bean.
 */
package edu.valdezo.my.storage;

import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 *  This class provides access to IResourceFactory objects.
 */
public final class ResourceFactoryAccess {

	/**
	 * Stays null until setResourceFactoryCreator is called; both lookup methods throw
	 * NullPointerException before then.
	 */
	private IResourceFactoryCreator factoryCreator = null;	
	private static XmlBeanFactory beanFactory = null;

	public static ResourceFactoryAccess getInstance(){
        // should obtain a singleton instance of the bean factory
        final XmlBeanFactory factory = getBeanFactory();
        
        return (ResourceFactoryAccess) factory.getBean("resourceFactoryAccess", ResourceFactoryAccess.class);
	}
    
    /**
     * Synchronized, so concurrent first calls still load the XML only once; later calls return the
     * cached factory.
     */
    public static synchronized XmlBeanFactory getBeanFactory(){
        if (beanFactory == null){
            beanFactory = new XmlBeanFactory(new ClassPathResource("/ResourceFactory-beans.xml", ResourceFactoryAccess.class));
        }
        return beanFactory;
    }
    
	public IResourceFactory getResourceFactory( ResourceScope scope ) throws OperationFailedException {
		return factoryCreator.getResourceFactory( scope );
	}
    
    public IResourceFactory[] getAllResourceFactories(){
        return this.factoryCreator.getAllResourceFactories();
    }
	
	public IResourceFactoryCreator getResourceFactoryCreator() {
		return factoryCreator;
	}
	
	public void setResourceFactoryCreator( IResourceFactoryCreator creator )  {
		factoryCreator = creator;
	}

	
	public static void main(String[] args) {
	}
}
