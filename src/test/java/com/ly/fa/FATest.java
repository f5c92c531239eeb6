/*
 * Tests behaviour shared by both automata: the stash stack, the printed table and the edge walk.
 * Each test builds a small graph with chained put calls, where each put adds an edge from the
 * current state and steps onto its target.
 */
package com.ly.fa;

import com.ly.fa.dfa.DFA;
import com.ly.fa.dfa.DFANode;
import com.ly.fa.nfa.NFA;
import com.ly.fa.nfa.NFANode;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class FATest {

    @Test
    void stashPopPeekClearMementoAndResetBackTrack() {
        DFA<String> dfa = new DFA<>();
        DFANode<String> s1 = DFANode.normal();
        DFANode<String> s2 = DFANode.end();
        dfa.put("a", s1).put("b", s2);

        // The last stash follows a move on the unknown event x, which leaves no current state, yet
        // peek and pop below still return s2, so nothing was stacked for it.
        dfa.reset().move("a").stash().move("b").stash().move("x").stash();
        assertSame(s2, dfa.peek().current());
        assertSame(s2, dfa.peek().current());
        assertSame(s2, dfa.pop().current());
        assertSame(s1, dfa.pop().current());
        // With both states popped the stack is empty, so pop falls back to the root; peek on the
        // next line does the same.
        assertSame(dfa.root(), dfa.move("a").pop().current());
        assertSame(dfa.root(), dfa.move("a").peek().current());

        // clearMemento drops the stashed s1, so the following pop has nothing to restore and
        // returns the root, not s1.
        dfa.move("a").stash().clearMemento().move("b");
        assertSame(dfa.root(), dfa.pop().current());
        assertSame(dfa.root(), dfa.move("a").reset().current());
    }

    @Test
    void printNumbersNodesBreadthFirstAndMarksEndStartAndOthers() {
        // root -a-> s1 -b-> s2 (END) -a-> s1
        DFA<String> dfa = new DFA<>();
        DFANode<String> s1 = DFANode.normal();
        dfa.put("a", s1).put("b", DFANode.end()).put("a", s1);

        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Output is captured to parse the table, and the finally block restores System.out even if
        // print throws, so later tests still write to the console.
        System.setOut(new PrintStream(buffer, true));
        try {
            dfa.print();
        } finally {
            System.setOut(out);
        }
        String[] lines = buffer.toString().trim().split("\\R");
        assertEquals(3, lines.length);
        // States are numbered breadth-first from S0 and marked by type: braces for the start,
        // brackets for END, parentheses for others; each line reads source, event, target.
        assertArrayEquals(new String[]{"{S0}", "a", "(S1)"}, lines[0].trim().split("\\s+"));
        assertArrayEquals(new String[]{"(S1)", "b", "[S2]"}, lines[1].trim().split("\\s+"));
        assertArrayEquals(new String[]{"[S2]", "a", "(S1)"}, lines[2].trim().split("\\s+"));
    }

    @Test
    void walkReportsEachEdgeOnceThroughCycles() {
        // root -a-> s1 -b-> root, s1 -c-> s1
        DFA<String> dfa = new DFA<>();
        DFANode<String> s1 = DFANode.normal();
        // The b edge returns to the root and s1 loops on c, so the walk must track visited edges
        // to report each exactly once.
        dfa.put("a", s1).put("b", dfa.root());
        s1.next("c", s1);
        List<List<Object>> edges = new ArrayList<>();
        dfa.walk((t, nodes) -> edges.add(Arrays.asList(nodes[0], t, nodes[1])));
        assertEquals(3, edges.size());
        assertEquals(new HashSet<>(Arrays.asList(
                Arrays.asList(dfa.root(), "a", s1),
                Arrays.asList(s1, "b", dfa.root()),
                Arrays.asList(s1, "c", s1))), new HashSet<>(edges));

        // root -a-> {n1, n2}, n1 -b-> root, n2 -b-> root
        NFA<String> nfa = new NFA<>();
        NFANode<String> n1 = NFANode.normal();
        NFANode<String> n2 = NFANode.normal();
        nfa.put("a", n1);
        // After this second put the current set is {n1, n2}, so the single put of b adds an edge
        // from both, giving four edges.
        nfa.reset().put("a", n2).put("b", nfa.root());
        edges.clear();
        nfa.walk((t, nodes) -> edges.add(Arrays.asList(nodes[0], t, nodes[1])));
        assertEquals(4, edges.size());
        assertEquals(new HashSet<>(Arrays.asList(
                Arrays.asList(nfa.root(), "a", n1),
                Arrays.asList(nfa.root(), "a", n2),
                Arrays.asList(n1, "b", nfa.root()),
                Arrays.asList(n2, "b", nfa.root()))), new HashSet<>(edges));
    }
}
