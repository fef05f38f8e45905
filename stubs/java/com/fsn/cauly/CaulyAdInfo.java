// Stand-in for Cauly's CaulyAdInfo (not served here): the ad settings a builder makes.
package com.fsn.cauly;

public class CaulyAdInfo {
}
