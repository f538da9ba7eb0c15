// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), which can't be had here: the
// look of its panel. Android's share sheet has one look, so this only names it.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
