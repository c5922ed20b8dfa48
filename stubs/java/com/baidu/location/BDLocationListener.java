// Stand-in for the Baidu location SDK, which no registry serves: the callback that
// LocationClient hands each fix to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
