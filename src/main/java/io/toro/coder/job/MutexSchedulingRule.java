package io.toro.coder.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Scheduling rule that lets only one job of the same owner run at a time.
 */
public class MutexSchedulingRule implements ISchedulingRule {

    private final Object owner;

    public MutexSchedulingRule(Object owner) {
        // Owners compare by identity, so equal but distinct owner objects do not block each other.
        this.owner = owner;
    }

    @Override
    public boolean contains(ISchedulingRule rule) {
        // Lets a job holding this rule begin a nested rule with the same owner.
        return isConflicting(rule);
    }

    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        return rule instanceof MutexSchedulingRule && ((MutexSchedulingRule) rule).owner == owner;
    }
}
