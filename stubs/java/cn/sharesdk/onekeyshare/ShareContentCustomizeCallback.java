// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), which can't be had here: called
// by OnekeyShare.show with the platform and the content, which it may change before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
