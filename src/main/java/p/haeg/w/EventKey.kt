package p.haeg.w

/**
 * The key an event is posted and listened under; callers implement it for their own events.
 */
interface EventKey
