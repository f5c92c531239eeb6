/*
 * Checks the deterministic automaton: put extends a path from the current node, move follows one
 * event per step and yields null when no edge matches, and clone copies the graph, current node
 * and stack onto new nodes.
 */
package com.ly.fa.dfa;

import com.ly.fa.FANodeType;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DFATest {

    @Test
    void chainedPutBuildsOnePathAndRepeatedEventFollowsExistingTarget() {
        DFA<String> dfa = new DFA<>();
        DFANode<String> s1 = DFANode.normal();
        DFANode<String> s2 = DFANode.end();
        dfa.put("a", s1).put("b", s2);
        assertSame(s2, dfa.current());

        dfa.reset();
        // Root already has an a edge, so the new END node is ignored and current moves to the
        // existing s1, where c is then added.
        dfa.put("a", DFANode.of(FANodeType.END)).put("c", DFANode.end());
        assertSame(s1, dfa.root().move("a"));
        assertEquals(new HashSet<>(Arrays.asList("b", "c")), s1.events());
        // next with an event that already has a target returns that target and ignores the node
        // passed in.
        assertSame(s2, s1.next("b", DFANode.start()));
    }

    @Test
    void moveFollowsEventsAndUnknownEventLeavesCurrentNull() {
        DFA<String> dfa = new DFA<>();
        dfa.put("a", DFANode.normal()).put("b", DFANode.end());

        dfa.reset().move("a");
        assertEquals(Collections.singleton("b"), dfa.events());
        assertFalse(dfa.current().isEnd());
        assertTrue(dfa.move("b").current().isEnd());
        assertTrue(dfa.reset().move("a", "b").current().isEnd());

        assertNull(dfa.reset().move("x").current());
        // the word stops at the unknown event instead of failing on the next one
        assertNull(dfa.reset().move("x", "a").current());
    }

    @Test
    void cloneKeepsCurrentAndStackOnNodesOfItsOwn() {
        DFA<String> dfa = new DFA<>();
        dfa.put("a", DFANode.normal()).put("b", DFANode.end());
        // The stack holds the a and b nodes, while the unknown x leaves current null, which the
        // copy must reproduce.
        dfa.reset().move("a").stash().move("b").stash().move("x");

        DFA<String> copy = dfa.clone();
        assertNull(copy.current());
        assertTrue(copy.pop().current().isEnd());
        assertEquals(Collections.singleton("b"), copy.pop().events());
        assertSame(copy.root(), copy.pop().current());

        copy.move("a").put("c", DFANode.normal());
        // Adding c on the copy must not reach the original, whose a node still has only b.
        assertNotSame(dfa.root(), copy.root());
        assertEquals(Collections.singleton("b"), dfa.reset().move("a").events());
    }
}
