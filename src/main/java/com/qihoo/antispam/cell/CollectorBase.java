package com.qihoo.antispam.cell;

/**
 * Common base of the collectors.
 */
public class CollectorBase {
}
