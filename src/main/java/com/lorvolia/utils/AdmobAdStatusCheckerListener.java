/*
 * Result of the backend ad check: allow carries an AdMob unit id, and deny selects Pangle.
 */
package com.lorvolia.utils;

public interface AdmobAdStatusCheckerListener {

    void allow(String adUnit);
    void deny();
}
