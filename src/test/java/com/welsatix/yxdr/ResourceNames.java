package com.welsatix.yxdr;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Reads a resource name with a leading '@' ("@id/pv00") as Android's getIdentifier does (named in
 * robolectric.properties): Robolectric's own asset manager finds nothing for it.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ResourceNames extends ShadowArscAssetManager14 {
	@Implementation
	protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
		return ShadowArscAssetManager14.nativeGetResourceIdentifier(ptr, name.startsWith("@") ? name.substring(1) : name,
				defType, defPackage);
	}
}
