/*
 * Wraps a DefaultListableBeanFactory so that property values can be added to an existing bean
 * definition at run time. The constructor copies every bean definition of the wrapped factory into
 * a local map keyed by bean name. addBeanProperty changes the definition held in that map and
 * registers it again with the wrapped factory. containsBeanDefinition and getBeanDefinition answer
 * from the map, and every other method passes straight through to the wrapped factory.
 */
package edu.valdezo.my.storage;

import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class DynamicListableBeanFactory implements ConfigurableListableBeanFactory {

	/**
	 * Bean name to BeanDefinition. Keys are fixed when the constructor runs: addBeanProperty
	 * changes the stored definition objects but never adds or removes a key.
	 */
	private Map beanDefinitions = new HashMap();
	/**
	 * Wrapped factory that receives every delegated call and every re-registered definition.
	 */
	private DefaultListableBeanFactory factory;
	
	/**
	 * The factory field must be set before the loop, because getBeanDefinitionNames reads through
	 * it. If any listed name has no definition, the BeansException from the wrapped factory leaves
	 * the constructor.
	 */
	public DynamicListableBeanFactory(DefaultListableBeanFactory factory) throws BeansException {
	    this.factory = factory;
	    
	    //populate the definition cache
	    String [] names = this.getBeanDefinitionNames();
	    // The null check lets a missing names array leave the map empty instead of failing.
	    for(int i = 0; names != null && i < names.length; i++) {
	        BeanDefinition beanDef = this.getOriginalBeanDefinition(names[i]);
            beanDefinitions.put(names[i], beanDef);
	    }
	}

	/**
	 * Rejects names absent from the constructor snapshot. For a known name it adds the value to
	 * that definition's MutablePropertyValues and registers the definition under the same name, so
	 * the wrapped factory builds later beans from the changed definition.
	 */
	public void addBeanProperty(String beanName, String propertyName, Object propertyValue)
		throws BeansException {
	
	    // first check to  ensure we have a copy of the 
	    //  BeanDefinition if we don't throw an exception
	    if(!this.containsBeanDefinition(beanName)) {
	        // The detail message is empty, so only the bean name identifies the failure.
	        throw new NoSuchBeanDefinitionException(beanName, "");
	    }
			
		BeanDefinition beanDef = (BeanDefinition)beanDefinitions.get(beanName);
		MutablePropertyValues values = beanDef.getPropertyValues();
		values.addPropertyValue(propertyName, propertyValue);     
		// Re-registering hands the definition back to the wrapped factory; the local map already
		// holds the same object and needs no update.
		factory.registerBeanDefinition(beanName, beanDef);
	
	}
	
	/**
	 * Returns the definition as captured at construction and as changed since by addBeanProperty.
	 * Names that were not present when this object was built throw even if the wrapped factory now
	 * knows them.
	 */
	public BeanDefinition getBeanDefinition(String beanName) throws BeansException {
	    if(!this.containsBeanDefinition(beanName)) {
	        throw new NoSuchBeanDefinitionException(beanName, "");
	    }
	    
	    return((BeanDefinition)beanDefinitions.get(beanName));
	}
	
	private BeanDefinition getOriginalBeanDefinition(String name) throws BeansException {
	    return factory.getBeanDefinition(name);
	}
	
    /**
     * @see org.springframework.beans.factory.ListableBeanFactory#getBeanDefinitionCount()
     */
    public int getBeanDefinitionCount() {
        // Counted by the wrapped factory, not from the local map, so the count can include
        // definitions registered after construction.
        return factory.getBeanDefinitionCount();
    }
    /**
     * @see org.springframework.beans.factory.ListableBeanFactory#getBeanDefinitionNames()
     */
    public String[] getBeanDefinitionNames() {
        // Read live from the wrapped factory. The constructor depends on this call to fill the
        // map.
        return factory.getBeanDefinitionNames();
    }
    /**
     * @see org.springframework.beans.factory.ListableBeanFactory#getBeanDefinitionNames(java.lang.Class)
     */
    public String[] getBeanDefinitionNames(Class type) {
        return factory.getBeanDefinitionNames(type);
    }
    /**
     * @see org.springframework.beans.factory.ListableBeanFactory#containsBeanDefinition(java.lang.String)
     */
    public boolean containsBeanDefinition(String beanName) {
        // Answers only from the construction-time map, so it can report false for a name that
        // getBeanDefinitionNames lists.
        return beanDefinitions.containsKey(beanName);
    }
    
    /**
     * @see org.springframework.beans.factory.ListableBeanFactory#getBeansOfType(java.lang.Class, boolean, boolean)
     */
    public Map getBeansOfType(Class type, boolean includePrototypes, boolean includeFactoryBeans) throws BeansException {
        return factory.getBeansOfType(type, includePrototypes, includeFactoryBeans);
    }
    
    /**
     * @see org.springframework.beans.factory.BeanFactory#getBean(java.lang.String)
     */
    public Object getBean(String name) throws BeansException {
        // Beans always come from the wrapped factory; values added through addBeanProperty reach
        // them only through the definition re-registered there.
        return factory.getBean(name);
    }
    
    /**
     * @see org.springframework.beans.factory.BeanFactory#getBean(java.lang.String, java.lang.Class)
     */
    public Object getBean(String name, Class requiredType) throws BeansException {
        return factory.getBean(name, requiredType);
    }
    
    /**
     * @see org.springframework.beans.factory.BeanFactory#containsBean(java.lang.String)
     */
    public boolean containsBean(String name) {
        return factory.containsBean(name);
    }
    
    /**
     * @see org.springframework.beans.factory.BeanFactory#isSingleton(java.lang.String)
     */
    public boolean isSingleton(String name) throws NoSuchBeanDefinitionException {
        return factory.isSingleton(name);
    }
    
    /**
     * @see org.springframework.beans.factory.BeanFactory#getAliases(java.lang.String)
     */
    public String[] getAliases(String name) throws NoSuchBeanDefinitionException {
        return factory.getAliases(name);
    }
    
    /**
     * @see org.springframework.beans.factory.config.AutowireCapableBeanFactory#autowire(java.lang.Class, int, boolean)
     */
    public Object autowire(Class beanClass, int autowireMode, boolean dependencyCheck) throws BeansException {
        return factory.autowire(beanClass, autowireMode, dependencyCheck);
    }
    
    /**
     * @see org.springframework.beans.factory.config.AutowireCapableBeanFactory#autowireBeanProperties(java.lang.Object, int, boolean)
     */
    public void autowireBeanProperties(Object existingBean, int autowireMode, boolean dependencyCheck)
        throws BeansException {
        
        factory.autowireBeanProperties(existingBean, autowireMode, dependencyCheck);
    }
    
    /**
     * @see org.springframework.beans.factory.config.AutowireCapableBeanFactory#applyBeanPropertyValues(java.lang.Object, java.lang.String)
     */
    public void applyBeanPropertyValues(Object existingBean, String beanName) throws BeansException {
        factory.applyBeanPropertyValues(existingBean, beanName);
    }
    
    /**
     * @see org.springframework.beans.factory.config.AutowireCapableBeanFactory#applyBeanPostProcessorsBeforeInitialization(java.lang.Object, java.lang.String)
     */
    public Object applyBeanPostProcessorsBeforeInitialization(Object existingBean, String name) throws BeansException {
        return factory.applyBeanPostProcessorsBeforeInitialization(existingBean, name);
    }
    
    /**
     * @see org.springframework.beans.factory.config.AutowireCapableBeanFactory#applyBeanPostProcessorsAfterInitialization(java.lang.Object, java.lang.String)
     */
    public Object applyBeanPostProcessorsAfterInitialization(Object existingBean, String name) throws BeansException {
        return factory.applyBeanPostProcessorsAfterInitialization(existingBean, name);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableBeanFactory#setParentBeanFactory(org.springframework.beans.factory.BeanFactory)
     */
    public void setParentBeanFactory(BeanFactory parentBeanFactory) {
        factory.setParentBeanFactory(parentBeanFactory);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableBeanFactory#registerCustomEditor(java.lang.Class, java.beans.PropertyEditor)
     */
    public void registerCustomEditor(Class requiredType, PropertyEditor propertyEditor) {
        factory.registerCustomEditor(requiredType, propertyEditor);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableBeanFactory#ignoreDependencyType(java.lang.Class)
     */
    public void ignoreDependencyType(Class type) {
        factory.ignoreDependencyType(type);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableBeanFactory#addBeanPostProcessor(org.springframework.beans.factory.config.BeanPostProcessor)
     */
    public void addBeanPostProcessor(BeanPostProcessor beanPostProcessor) {
        factory.addBeanPostProcessor(beanPostProcessor);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableBeanFactory#registerAlias(java.lang.String, java.lang.String)
     */
    public void registerAlias(String beanName, String alias) throws BeansException {
        factory.registerAlias(beanName, alias);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableBeanFactory#registerSingleton(java.lang.String, java.lang.Object)
     */
    public void registerSingleton(String beanName, Object singletonObject) throws BeansException {
        // The singleton is registered on the wrapped factory only; the local map gains no entry,
        // so containsBeanDefinition still reports false for this name.
        factory.registerSingleton(beanName, singletonObject);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableBeanFactory#destroySingletons()
     */
    public void destroySingletons() {
        factory.destroySingletons();
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableListableBeanFactory#getParentBeanFactory()
     */
    public BeanFactory getParentBeanFactory() {
        return factory.getParentBeanFactory();
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableListableBeanFactory#getType(java.lang.String)
     */
    public Class getType(String name) throws NoSuchBeanDefinitionException {
        return factory.getType(name);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableListableBeanFactory#getBeansOfType(java.lang.Class)
     */
    public Map getBeansOfType(Class clazz) throws BeansException {
        return factory.getBeansOfType(clazz);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableListableBeanFactory#containsSingleton(java.lang.String)
     */
    public boolean containsSingleton(String beanName) {
        return factory.containsSingleton(beanName);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableListableBeanFactory#getBeanNamesForType(java.lang.Class)
     */
    public String[] getBeanNamesForType(Class type) {
        return factory.getBeanNamesForType(type);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableListableBeanFactory#getBeanNamesForType(java.lang.Class, boolean, boolean)
     */
    public String[] getBeanNamesForType(Class type, boolean includePrototypes, boolean includeFactoryBeans) {
        return factory.getBeanNamesForType(type, includePrototypes, includeFactoryBeans);
    }
    
    /**
     * @see org.springframework.beans.factory.config.ConfigurableListableBeanFactory#preInstantiateSingletons()
     */
    public void preInstantiateSingletons() throws BeansException {
        // Instantiates from the wrapped factory's definitions, which include any that
        // addBeanProperty registered again.
        factory.preInstantiateSingletons();
    }
    
}
