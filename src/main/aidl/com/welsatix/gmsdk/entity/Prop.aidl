package com.welsatix.gmsdk.entity;

parcelable Prop;
