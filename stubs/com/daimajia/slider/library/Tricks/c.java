/*
 * Stand-in for the image slider's ViewPagerEx: only its page change listener (c.f) is used.
 */
package com.daimajia.slider.library.Tricks;

public class c {

    /** OnPageChangeListener */
    public interface f {
        /** onPageSelected */
        void a(int position);

        /** onPageScrolled */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** onPageScrollStateChanged */
        void b(int state);
    }
}
