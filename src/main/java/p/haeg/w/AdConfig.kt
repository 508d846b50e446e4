package p.haeg.w

/**
 * The configuration of the ad that reward-interceptor params are made for.
 */
class AdConfig
