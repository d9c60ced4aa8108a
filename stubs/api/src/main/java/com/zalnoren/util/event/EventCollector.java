package com.zalnoren.util.event;

/**
 * Stand-in for the maker's API (com.zalnoren.util.event): a receiver of events. No member of it is
 * used by the product, which only extends it.
 */
public interface EventCollector {
}
