/*
 * Empty activity registered with the test framework through its Test annotation; it adds no
 * behaviour of its own.
 */
package com.welsatix.test;

import android.app.Activity;

import com.welsatix.testframework.Test;

@Test("登录测试")
public class LoginTest extends Activity{
}
