/*
 * Runs a nondeterministic automaton whose current state is a set of NFANode, where each move first
 * expands nodes across the empty events. The constructor gives one empty-event set to the root,
 * and NFANode.next passes that same set on to every node linked later. put grows the graph from
 * every current node, while move and events act on the whole set. dfa converts the automaton by
 * subset construction, saving and restoring current through the memento stack.
 */
package com.ly.fa.nfa;

import com.ly.fa.FA;
import com.ly.fa.FANode;
import com.ly.fa.dfa.DFA;
import com.ly.fa.dfa.DFANode;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * NFA 有限自动机
 *
 * @param <T> 事件类型
 */
public class NFA<T> extends FA<T, Set<NFANode<T>>, NFANode<T>> {

    /**
     * 空事件，也就是空白事件，该事件将会被跳过
     */
    private final Set<T> empty;

    /**
     * 构造函数，希望调用者初始化初始结构
     *
     * @param empty 空集
     */
    @SafeVarargs
    public NFA(T... empty) {
        this.empty = new HashSet<>(Arrays.asList(empty));
        NFANode<T> start = NFANode.start();
        start.setEmpty(this.empty);
        root = start;
        current = new HashSet<>();
        current.add(root);
        // backup shares the initial {root} set; put and move assign new sets rather than changing
        // it, so reset returns to the root.
        backup = current;
    }

    /**
     * 为当前所有节点安装事件到下一个节点
     *
     * @param t    事件
     * @param node 节点
     * @return FA
     */
    @Override
    public NFA<T> put(T t, NFANode<T> node) {
        // next returns the whole target set for the event, so nodes installed earlier under the
        // same event also join the new current set.
        current = current.stream()
                .flatMap(n -> n.next(t, node).stream())
                .collect(Collectors.toSet());
        return this;
    }

    /**
     * 依次执行系列事件
     *
     * @param t 事件
     * @return FA
     */
    @Override
    public NFA<T> move(T... t) {
        for (T tt : t) {
            this.move(tt);
        }
        return this;
    }

    /**
     * 执行某事件，空事件只做空跳转
     *
     * @param t 事件
     * @return FA
     */
    @Override
    public NFA<T> move(T t) {
        // An empty event only expands each node to its closure. Any other event goes closure,
        // event, closure; if no node handles it, current becomes empty and stays empty.
        if (empty.contains(t)) {
            current = current.stream()
                    .map(NFANode::current)
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
        } else {
            current = current.stream()
                    .map(n -> n.move(t))
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());
        }
        return this;
    }

    /**
     * 当前所有节点可处理的事件
     *
     * @return 所有可处理事件集合
     */
    @Override
    public Set<T> events() {
        return current.parallelStream()
                .flatMap(n -> n.events().parallelStream())
                .collect(Collectors.toSet());
    }

    /**
     * see {@link FA#cloneHelper(FA, java.util.function.Function, java.util.function.BiConsumer)}
     *
     * @return 克隆的 NFA
     */
    @Override
    public NFA<T> clone() {
        NFA<T> nfa = new NFA<>();
        // Same empty events: the root holds this set and next hands it on to the copied nodes.
        nfa.empty.addAll(empty);
        // Replaces the {root} set the constructor built, so current holds only copies of this
        // automaton's current nodes.
        nfa.current = new HashSet<>();
        cloneHelper(
                nfa,
                NFANode::of,
                (map, fa) -> {
                    for (Set<NFANode<T>> nfaNodes : memento) {
                        fa.memento.add(
                                nfaNodes.stream().map(n -> map.get(n)).collect(Collectors.toSet())
                        );
                    }
                    for (NFANode<T> nfaNode : current) {
                        fa.current.add(map.get(nfaNode));
                    }
                }
        );
        return nfa;
    }

    /**
     * 以子集构造法转化为 DFA
     *
     * @return 转化的 DFA
     */
    public DFA<T> dfa() {
        DFA<T> dfa = new DFA<>();

        // Keys are state sets compared by content, so two paths reaching the same set share one
        // DFA node; the start set {root} maps to the DFA start node.
        Map<Set<NFANode<T>>, DFANode<T>> map = new HashMap<>();

        // 记录当前
        stash();
        // 设置到初始
        reset();

        Queue<Set<NFANode<T>>> queue = new LinkedList<>();

        // Example: root --e(empty)--> A --a--> B(END). events() of {root} is {e, a}; e is skipped,
        // and move(a) yields {B}, which becomes an END node linked from start by a.
        queue.offer(current);
        map.put(current, dfa.current());
        while (!queue.isEmpty()) {
            Set<NFANode<T>> nodes = queue.poll();
            current = nodes;
            Set<T> events = events();

            for (T event : events) {
                if (event != null && !empty.contains(event)) {
                    move(event);
                    if (!current.isEmpty()) {
                        boolean isEnd = current.parallelStream().anyMatch(FANode::isEnd);
                        if (!map.containsKey(current)) {
                            map.put(current, isEnd ? DFANode.end() : DFANode.normal());
                            queue.add(current);
                        }
                        map.get(nodes).next(event, map.get(current));
                    }
                    // Puts back the source set before the next event, since move replaced current.
                    current = nodes;
                }
            }
        }

        // 恢复
        pop();

        return dfa;
    }
}
