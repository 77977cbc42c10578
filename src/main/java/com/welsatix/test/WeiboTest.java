/*
 * Declares an empty class that carries the Test annotation with a description.
 */
package com.welsatix.test;

import com.welsatix.testframework.Test;

@Test("微博测试")
public class WeiboTest {
}
