// Stand-in for youth banner's OnBannerClickListener (not served): told which page of a Banner was tapped.
package com.youth.banner.listener;

/**
 * Position is 1-based: the first image is 1, so callers index their list with position - 1.
 */
public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
