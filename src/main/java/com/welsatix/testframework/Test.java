package com.welsatix.testframework;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 测试注解
 *
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER })
public @interface Test {
    /**
     * 测试描述
     */
    String value();
    
    /**
     * 创建类或方法在执行方法前的注解
     *
     */
    @Documented
    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
    public @interface Before {
    }
    
    /**
     * 类名在静态初始化前调用
     *
     */
    @Documented
    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
    public @interface BeforeClass {
    }
    
    /**
     * 创建类或方法在执行方法后的注解
     *
     */
    @Documented
    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
    public @interface After {
    }
    
    /**
     * 类名在静态销毁之前调用
     *
     */
    @Documented
    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
    public @interface AfterClass {
    }
    
}
