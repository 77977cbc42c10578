/*
 * Runs test classes by hand from a two-level list. Tapping a class that is an Activity starts it.
 * Any other class is instantiated, its @Test.BeforeClass methods run at once, and its @Test
 * methods are listed. Tapping a method asks for its annotated String arguments in a dialog and
 * invokes it reflectively. Results, whether reported through a TestCallback or thrown, appear in a
 * message dialog. Whether testMethods is null tells which level the list shows, and
 * onListItemClick and onBackPressed both branch on it.
 */
package com.welsatix.testframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试入口：列出getTestClasses()给出的测试类（按@Test的描述）。
 * Activity类直接启动；其他类创建实例，执行@Test.BeforeClass方法，再列出它的@Test方法；
 * 执行方法前向用户询问带@Test注解的String参数，结果经TestCallback显示。
 */
public abstract class AutoTestActivity extends ListActivity {

	/**
	 * Points at the most recently created instance, set in onCreate.
	 */
	public static AutoTestActivity instance;

	private Class<?>[] testClasses;
	private TextView title;
	/** 当前打开的测试类实例，列出测试类时为null */
	private Object testObject;
	/**
	 * Null while the class list is shown; otherwise it is in the same order as the listed names,
	 * so a list position indexes it directly.
	 */
	private List<Method> testMethods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.test);
		title = (TextView) findViewById(R.id.title);
		// Subclass setup runs before getTestClasses is called.
		onCreateTestActivity(savedInstanceState);

		testClasses = getTestClasses();
		showTestClasses();
	}

	protected abstract Class<?>[] getTestClasses();

	public abstract void onCreateTestActivity(Bundle savedInstanceState);

	private void showTestClasses() {
		testObject = null;
		testMethods = null;
		title.setText("测试列表");
		List<String> names = new ArrayList<String>();
		for (Class<?> c : testClasses) {
			Test test = c.getAnnotation(Test.class);
			// Every listed class needs the annotation; one without it makes this throw, and the
			// list is never built.
			if (test == null)
				throw new NotAnnotationException(c.getName() + " 缺少@Test注解");
			names.add(test.value());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private void showTestMethods(Class<?> c) {
		try {
			// Needs an accessible no-argument constructor; on failure testMethods stays null, so
			// the class list remains and can still be tapped.
			testObject = c.newInstance();
		} catch (Exception e) {
			showMessage(c.getAnnotation(Test.class).value(), "无法创建测试类：" + e, false);
			return;
		}
		testMethods = new ArrayList<Method>();
		List<String> names = new ArrayList<String>();
		for (Method m : c.getMethods()) {
			if (m.isAnnotationPresent(Test.BeforeClass.class)) {
				// Runs as soon as the method is met while scanning, with no inputs, so any String
				// parameter it has receives null.
				runTest("初始化", m, new String[0]);
			}
			Test test = m.getAnnotation(Test.class);
			if (test != null) {
				testMethods.add(m);
				names.add(test.value());
			}
		}
		title.setText(c.getAnnotation(Test.class).value());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (testMethods == null) {
			Class<?> c = testClasses[position];
			if (Activity.class.isAssignableFrom(c)) {
				startActivity(new Intent(this, c));
			} else {
				showTestMethods(c);
			}
		} else {
			askParameters(testMethods.get(position));
		}
	}

	@Override
	public void onBackPressed() {
		if (testMethods != null) {
			showTestClasses();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 用对话框询问方法中带@Test注解的String参数，没有时直接执行
	 */
	private void askParameters(final Method m) {
		final String name = m.getAnnotation(Test.class).value();
		List<String> labels = new ArrayList<String>();
		for (Annotation[] annotations : m.getParameterAnnotations()) {
			for (Annotation a : annotations) {
				if (a instanceof Test)
					labels.add(((Test) a).value());
			}
		}
		if (labels.isEmpty()) {
			runTest(name, m, new String[0]);
			return;
		}

		View view = getLayoutInflater().inflate(R.layout.test_dialog_input, null);
		final LinearLayout inputRoot = (LinearLayout) view.findViewById(R.id.inputRoot);
		for (String label : labels) {
			View item = getLayoutInflater().inflate(R.layout.test_dialog_input_item, inputRoot, false);
			((TextView) item.findViewById(R.id.label)).setText(label);
			inputRoot.addView(item);
		}
		new AlertDialog.Builder(this).setTitle(name).setView(view)
				.setPositiveButton("运行", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// One input row was added per label, so inputs has one entry per
						// @Test-annotated parameter, in parameter order.
						String[] inputs = new String[inputRoot.getChildCount()];
						for (int i = 0; i < inputs.length; i++) {
							inputs[i] = ((EditText) inputRoot.getChildAt(i).findViewById(R.id.input)).getText().toString();
						}
						runTest(name, m, inputs);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 执行测试方法：String参数依次取inputs，TestCallback参数取显示结果的回调
	 */
	private void runTest(final String name, Method m, String[] inputs) {
		Class<?>[] types = m.getParameterTypes();
		Object[] args = new Object[types.length];
		int input = 0;
		// Strings fill the non-callback parameters left to right, and parameters past the end of
		// inputs stay null. For (TestCallback, String, String) with inputs {"a"}, args becomes
		// {callback, "a", null}.
		for (int i = 0; i < types.length; i++) {
			if (types[i] == TestCallback.class) {
				args[i] = new TestCallback() {
					@Override
					public void onTestOver(final String message, final boolean success) {
						// The test may report from any thread, so the dialog is always shown on
						// the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showMessage(name, message, success);
							}
						});
					}
				};
			} else if (input < inputs.length) {
				args[i] = inputs[input++];
			}
		}
		try {
			m.invoke(testObject, args);
		} catch (InvocationTargetException e) {
			// An exception thrown by the test itself arrives wrapped; its cause is shown as a
			// failure.
			showMessage(name, e.getCause().toString(), false);
		} catch (IllegalAccessException e) {
			showMessage(name, e.toString(), false);
		}
	}

	private void showMessage(String name, String message, boolean success) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.test_dialog_message);
		dialog.setTitle(name + (success ? "：通过" : "：失败"));
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		dialog.findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
