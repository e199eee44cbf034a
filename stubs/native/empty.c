/* Stand-in for LiquidFun written for this project: an empty library, built as both
 * libliquidfun.so and libliquidfun_jni.so so that System.loadLibrary finds them.
 * The Java stand-in classes do all the work. */
