/*
 * Holds one Random shared across the app instead of creating new ones at each use.
 */
package com.privedor.util;

import java.util.Random;

/**
 * 共用的随机数
 */
public class CyxUtils {

    public static Random random = new Random();
}
