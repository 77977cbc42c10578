/*
 * Declares an empty class that carries the Test annotation with a description.
 */
package com.welsatix.test;

import com.welsatix.testframework.Test;

@Test("夺宝屋数据请求")
public class TreasureRequestTest {
}
