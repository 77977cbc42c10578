package com.welsatix.gmsdk.remoteinterface;

interface DefaultCallback {
}
