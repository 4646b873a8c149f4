/*
 * Stand-in for the RTSP proxy's support libraries that IPcamController loads before the proxy
 * (gnustl_shared, apr-1, vidagridpub, cfgclient, aasclient, natclient, dnsclient, natwrapper, rnatt,
 * p2pcontroller). The Java calls nothing in them directly, so each is this one empty library built
 * under its own name (build.sh), so that System.loadLibrary finds lib<name>.so.
 */
typedef int ipcam_support_unused;
