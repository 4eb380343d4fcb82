package com.bravoria.clearquest.cqjni;

/**
 * The processor count, from a native library. CQJNIBaseObj calls it to learn whether a library
 * holding the wrappers' natives is loaded already; until one is, the call throws
 * UnsatisfiedLinkError.
 */
class CPUCount
{
   /**
    * Static, so a caller can probe it without making an instance.
    */
   static native int getCPUCount();
}
