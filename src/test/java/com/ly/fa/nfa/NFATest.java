/*
 * Checks the nondeterministic automaton with e as its empty event: current is a set of nodes, put
 * and next add targets beside earlier ones, move follows the empty closure, and dfa and clone must
 * accept the same words as their source. A word is accepted when some node in the final set is
 * END.
 */
package com.ly.fa.nfa;

import com.ly.fa.FANode;
import com.ly.fa.dfa.DFA;
import com.ly.fa.dfa.DFANode;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NFATest {

    @SafeVarargs
    private static <E> Set<E> setOf(E... e) {
        return new HashSet<>(Arrays.asList(e));
    }

    /**
     * An unknown event yields an empty set rather than null, so no null check is needed here,
     * unlike the DFA version below.
     */
    private static boolean accepts(NFA<String> nfa, String... word) {
        return nfa.reset().move(word).current().stream().anyMatch(FANode::isEnd);
    }

    private static boolean accepts(DFA<String> dfa, String... word) {
        DFANode<String> last = dfa.reset().move(word).current();
        return last != null && last.isEnd();
    }

    @Test
    void putAndNextAddTargetsThatShareTheEmptyEvents() {
        NFA<String> nfa = new NFA<>("e");
        NFANode<String> s1 = NFANode.normal();
        NFANode<String> s2 = NFANode.end();
        NFANode<String> s3 = NFANode.normal();
        nfa.put("a", s1).put("e", s2);
        assertEquals(Collections.singleton(s2), nfa.current());

        // root now has two a targets, so current becomes {s1, s3}; s2 is not included, so put does
        // not take the empty closure as move does.
        nfa.reset().put("a", s3);
        assertEquals(setOf(s1, s3), nfa.current());
        assertEquals(setOf(s1, s3), nfa.root().next("a", s1));
        // A node's current is its own empty closure, s1 plus s2 through e, which works because
        // nodes share the automaton's empty events.
        assertEquals(setOf(s1, s2), s1.current());
    }

    @Test
    void moveTakesTheEmptyClosureAndUnknownEventGivesEmptySet() {
        // root -a-> s1 -e-> s2 -b-> s3
        NFA<String> nfa = new NFA<>("e");
        NFANode<String> s1 = NFANode.normal();
        NFANode<String> s2 = NFANode.normal();
        NFANode<String> s3 = NFANode.end();
        nfa.put("a", s1).put("e", s2).put("b", s3);

        // Moving on the empty event from a root with no e edge keeps the root's closure instead of
        // emptying the set.
        assertEquals(Collections.singleton(nfa.root()), nfa.reset().move("e").current());
        assertEquals(setOf(s1, s2), nfa.reset().move("a", "e").current());
        assertEquals(setOf("e", "b"), nfa.events());
        assertEquals(Collections.singleton(s3), nfa.move("b").current());
        assertTrue(nfa.reset().move("x").current().isEmpty());
        assertTrue(nfa.move("a").current().isEmpty());
    }

    @Test
    void dfaAcceptsTheSameWordsAndLeavesCurrentAsItWas() {
        // root -a-> s1 -e-> s2 (END), s1 -b-> s2, s2 -a-> s1: accepts a(b?a)*b?
        NFA<String> nfa = new NFA<>("e");
        NFANode<String> s1 = NFANode.normal();
        NFANode<String> s2 = NFANode.end();
        // The third put closes the loop s2 -a-> s1; next then adds b from s1 to s2 beside the e
        // edge.
        nfa.put("a", s1).put("e", s2).put("a", s1);
        s1.next("b", s2);
        nfa.reset().move("a");
        Set<NFANode<String>> before = nfa.current();

        DFA<String> dfa = nfa.dfa();
        assertEquals(before, nfa.current());
        // After a the DFA state stands for {s1, s2}; it offers a and b but no e, since empty moves
        // are folded into its states.
        assertEquals(setOf("a", "b"), dfa.reset().move("a").events());
        // For a a: after a the set is {s1, s2}, s2 -a-> s1 and its closure adds s2 again, so both
        // accept; a b b fails because s2 has no b edge.
        String[][] words = {{"a"}, {"a", "b"}, {"a", "a"}, {"a", "b", "a", "b"}, {"b"}, {"a", "b", "b"}};
        for (String[] word : words) {
            assertEquals(accepts(nfa, word), accepts(dfa, word), Arrays.toString(word));
        }
        assertFalse(accepts(dfa, "b"));
    }

    @Test
    void cloneKeepsCurrentAndStackOnNodesOfItsOwn() {
        NFA<String> nfa = new NFA<>("e");
        NFANode<String> s1 = NFANode.normal();
        nfa.put("a", s1).put("e", NFANode.end());
        // The stash holds the closure {s1, END node} reached by a, then reset returns current to
        // the root.
        nfa.reset().move("a").stash().reset();

        NFA<String> copy = nfa.clone();
        assertEquals(Collections.singleton(copy.root()), copy.current());
        Set<NFANode<String>> stashed = copy.pop().current();
        assertEquals(2, stashed.size());
        assertTrue(stashed.stream().anyMatch(FANode::isEnd));
        assertFalse(stashed.contains(s1));
    }

    @Test
    void cloneKeepsTheEmptyEvents() {
        // root -a-> s1, root -e-> s2 -b-> s3 (END)
        NFA<String> nfa = new NFA<>("e");
        nfa.put("a", NFANode.normal());
        nfa.reset().put("e", NFANode.normal()).put("b", NFANode.end());

        NFA<String> copy = nfa.clone();
        // b appears among the root's events only if the copy still treats e as empty and so
        // includes the e target in the root's closure.
        assertEquals(setOf("a", "b", "e"), copy.reset().events());
        assertTrue(accepts(copy, "b"));
        assertTrue(accepts(copy.dfa(), "b"));
    }
}
