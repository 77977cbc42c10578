package com.welsatix.gmsdk.remoteinterface;

import com.welsatix.gmsdk.entity.Prop;

interface DrawPropsCallback {
	void onSuccess(in List<Prop> props);
	void onFailed(String errMsg);
}
