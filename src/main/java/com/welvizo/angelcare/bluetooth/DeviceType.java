/*
 * Names the five measurement kinds, in DEVICE_TYPE constant order.
 */
package com.welvizo.angelcare.bluetooth;

enum DeviceType {
    BP,
    BG,
    BO,
    WT,
    BF
}
