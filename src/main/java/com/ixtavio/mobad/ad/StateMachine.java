package com.ixtavio.mobad.ad;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * A table of allowed state transitions, starting in state 0.
 */
public class StateMachine {
    private final Map<Integer, Set<Integer>> transitions;
    private int state = 0;

    private StateMachine(Map<Integer, Set<Integer>> transitions) {
        this.transitions = transitions;
    }

    public synchronized int getState() {
        return state;
    }

    public int getCurrentState() {
        return getState();
    }

    public int transitTo(int to) {
        return transitTo(to, null);
    }

    /**
     * Moves to the given state when the table allows it and the callable, if any, returns true.
     *
     * @return the state the machine is in afterwards
     */
    public synchronized int transitTo(int to, Callable<Boolean> condition) {
        Set<Integer> allowed = transitions.get(state);
        if (allowed != null && allowed.contains(to)) {
            try {
                if (condition == null || Boolean.TRUE.equals(condition.call())) {
                    state = to;
                }
            } catch (Exception e) {
                // a failing condition leaves the state as it was
            }
        }
        return state;
    }

    public static class Builder {
        private final Map<Integer, Set<Integer>> transitions = new HashMap<Integer, Set<Integer>>();

        public Builder addTransition(int from, int... to) {
            Set<Integer> allowed = transitions.get(from);
            if (allowed == null) {
                allowed = new HashSet<Integer>();
                transitions.put(from, allowed);
            }
            for (int state : to) {
                allowed.add(state);
            }
            return this;
        }

        public StateMachine build() {
            return new StateMachine(transitions);
        }
    }
}
