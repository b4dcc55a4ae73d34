// Stand-in for the Umeng SDK (share-core): the platform entry tapped on the share board; the app reads
// the tapped platform from the SHARE_MEDIA handed beside it, so the entry holds nothing.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
