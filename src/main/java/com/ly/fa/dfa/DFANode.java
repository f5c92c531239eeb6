package com.ly.fa.dfa;

import com.ly.fa.FANode;
import com.ly.fa.FANodeType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * DFA 节点
 *
 * @param <T> 事件类型
 */
public class DFANode<T> extends FANode<T, DFANode<T>, DFANode<T>> {

    /**
     * 私有构造，通过静态工厂方法创建
     *
     * @param type 节点类型
     */
    private DFANode(FANodeType type) {
        super(type);
    }

    /**
     * 构造 DFA 普通节点
     *
     * @param <T> 事件类型
     * @return DFANode
     */
    public static <T> DFANode<T> normal() {
        return of(FANodeType.NORMAL);
    }

    /**
     * 构造 DFA 开始节点
     *
     * @param <T> 事件类型
     * @return DFANode
     */
    public static <T> DFANode<T> start() {
        return of(FANodeType.START);
    }

    /**
     * 构造 DFA 结束节点
     *
     * @param <T> 事件类型
     * @return DFANode
     */
    public static <T> DFANode<T> end() {
        return of(FANodeType.END);
    }

    /**
     * 构造 DFA 节点
     *
     * @param type 节点类型
     * @param <T>  事件类型
     * @return DFANode
     */
    public static <T> DFANode<T> of(FANodeType type) {
        return new DFANode<>(type);
    }

    /**
     * see {@link FANode#next(Object, FANode)}
     *
     * @param t    事件
     * @param node 下一个节点
     * @return DFANode 下个节点
     */
    @Override
    public DFANode<T> next(T t, DFANode<T> node) {
        // The first target for an event wins and later calls return it, which keeps one target per
        // event.
        table.putIfAbsent(t, node);
        return table.get(t);
    }

    /**
     * see {@link FANode#move(Object)}
     *
     * @param t 事件
     * @return DFANode 下个节点
     */
    @Override
    public DFANode<T> move(T t) {
        // Returns null for an event with no transition.
        return table.get(t);
    }

    /**
     * 是否包含某指定事件
     *
     * @param t 事件
     * @return TRUE 包含
     */
    @Override
    public boolean has(T t) {
        return table.containsKey(t);
    }

    @Override
    public void walk(BiConsumer<T, DFANode<T>[]> consumer) {
        Queue<DFANode<T>> queue = new LinkedList<>();

        // 用于避免在有环中重复输出
        Set<List<Object>> pairHistory = new HashSet<>();
        // 检测路径
        Set<DFANode<T>> nodeHistory = new HashSet<>();

        queue.add(this);
        while (!queue.isEmpty()) {
            DFANode<T> current = queue.poll();
            current.table.forEach((t, node) -> {
                // The key is the list (source, event, target), compared element by element, so
                // each edge is reported once.
                if (!pairHistory.contains(Arrays.asList(current, t, node))) {
                    pairHistory.add(Arrays.asList(current, t, node));
                    consumer.accept(t, new DFANode[]{current, node});
                }
                // The start node is not in nodeHistory at first. An edge back to it enqueues it
                // once more, but pairHistory then suppresses its repeated edges. Every other node
                // is enqueued at most once, so cycles terminate.
                if (!nodeHistory.contains(node)) {
                    nodeHistory.add(node);
                    queue.offer(node);
                }
            });
        }
    }
}
