/*
 * Empty class registered with the test framework through its Test annotation, with no test
 * methods.
 */
package com.welsatix.test;

import com.welsatix.testframework.Test;

@Test("手机号绑定测试")
public class PhoneNumberBindTest{
}
