/*
 * Stand-in for the IronSource SDK's placement (an ad network's SDK, not rebuilt here).
 */
package com.ironsource.c.e;

public class k {
}
