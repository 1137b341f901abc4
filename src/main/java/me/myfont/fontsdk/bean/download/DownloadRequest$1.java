/*
 * Empty package-private class with no fields, methods or constructors.
 */
package me.myfont.fontsdk.bean.download;

class DownloadRequest$1 {
}
