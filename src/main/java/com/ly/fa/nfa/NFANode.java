package com.ly.fa.nfa;

import com.ly.fa.FANode;
import com.ly.fa.FANodeType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * NFA 节点
 *
 * @param <T> 事件类型
 */
public class NFANode<T> extends FANode<T, Set<NFANode<T>>, NFANode<T>> {

    /**
     * 空事件集合
     */
    private Set<T> empty = new HashSet<>();

    /**
     * 私有构造，通过静态工厂方法创建
     *
     * @param type 节点类型
     */
    private NFANode(FANodeType type) {
        super(type);
    }

    /**
     * 构造 NFA 普通节点
     *
     * @param <T> 事件类型
     * @return NFANode
     */
    public static <T> NFANode<T> normal() {
        return of(FANodeType.NORMAL);
    }

    /**
     * 构造 NFA 开始节点
     *
     * @param <T> 事件类型
     * @return NFANode
     */
    public static <T> NFANode<T> start() {
        return of(FANodeType.START);
    }

    /**
     * 构造 NFA 结束节点
     *
     * @param <T> 事件类型
     * @return NFANode
     */
    public static <T> NFANode<T> end() {
        return of(FANodeType.END);
    }

    /**
     * 构造 NFA 节点
     *
     * @param type 节点类型
     * @param <T>  事件类型
     * @return NFANode
     */
    public static <T> NFANode<T> of(FANodeType type) {
        return new NFANode<>(type);
    }

    /**
     * see {@link FANode#events()}
     *
     * 默认从自身开始
     *
     * @return 事件集
     */
    @Override
    public Set<T> events() {
        // This covers every node reachable through empty events, so the empty events themselves
        // appear in the result.
        return this.current(Arrays.asList(this)).stream()
                .flatMap(n -> n.table.keySet().stream())
                .collect(Collectors.toSet());
    }

    /**
     * see {@link FANode#next(Object, FANode)}
     *
     * @param t    事件
     * @param node 下一个节点
     * @return Set<NFANode < T>> 下个节点
     */
    @Override
    public Set<NFANode<T>> next(T t, NFANode<T> node) {
        // Each event keeps a set of targets. Repeated calls add to it instead of replacing it.
        table.putIfAbsent(t, new HashSet<>());
        // The target takes this node's empty set object, overwriting any set it had. Nodes built
        // from an NFA start therefore share one set.
        node.setEmpty(empty);
        table.get(t).add(node);
        return table.get(t);
    }

    /**
     * 设置空白事件，一旦开始一般不予修改
     *
     * @param empty 空白事件集合
     */
    public void setEmpty(Set<T> empty) {
        this.empty = empty;
    }

    /**
     * see {@link FANode#move(Object)}
     *
     * @param t 事件
     * @return Set<NFANode < T>> 下个节点
     */
    @Override
    public Set<NFANode<T>> move(T t) {
        // The closure is taken before and after the step. With a -ε-> b -x-> c -ε-> d, a.move(x)
        // gives {c, d}.
        Set<NFANode<T>> nodes = this.current(Arrays.asList(this));
        nodes = nodes.parallelStream()
                .flatMap(n -> n.table.getOrDefault(t, new HashSet<>()).stream())
                .collect(Collectors.toSet());
        return this.current(nodes);
    }

    /**
     * 从自身开始，获取空跳转后所能到达的所有节点
     *
     * @return Set<NFANode < T>> 空跳转后的所有到达节点
     */
    public Set<NFANode<T>> current() {
        return this.current(Arrays.asList(this));
    }

    /**
     * 获取跳转空事件后所能到达的节点，也就是递归该节点空白事件所能到达的所有节点
     *
     * @param nodeList 下一个节点
     * @return Set<NFANode < T>> 空跳转后的所有到达节点
     */
    private Set<NFANode<T>> current(Collection<NFANode<T>> nodeList) {
        // Copied so the caller's collection is never changed.
        Set<NFANode<T>> nodes = new HashSet<>(nodeList);
        // The closure uses this node's empty set for every node. The loop ends once a pass adds
        // nothing new, because nodes only grows and the reachable nodes are finite.
        while (true) {
            // 获取所有空跳转点
            Set<NFANode<T>> temp = nodes.parallelStream()
                    .flatMap(n -> this.empty.stream()
                            .map(n.table::get)
                            .filter(Objects::nonNull)
                            .flatMap(Collection::stream)
                    )
                    .collect(Collectors.toSet());
            // 如果与跳转前集合重合，不再继续跳转
            if (nodes.containsAll(temp)) {
                return nodes;
            }
            // 继续跳转
            nodes.addAll(temp);
        }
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
    public void walk(BiConsumer<T, NFANode<T>[]> consumer) {
        Queue<NFANode<T>> queue = new LinkedList<>();

        // 用于避免在有环中重复输出
        Set<List<Object>> pairHistory = new HashSet<>();
        // 检测路径
        Set<NFANode<T>> nodeHistory = new HashSet<>();

        queue.add(this);
        while (!queue.isEmpty()) {
            NFANode<T> current = queue.poll();
            current.table.forEach((t, nodes) -> nodes.forEach(node -> {
                // Each (source, event, target) edge is reported once, even when a node is reached
                // again through a cycle.
                if (!pairHistory.contains(Arrays.asList(current, t, node))) {
                    pairHistory.add(Arrays.asList(current, t, node));
                    consumer.accept(t, new NFANode[]{current, node});
                }
                // Each node is enqueued at most once, apart from the start node, which is not
                // recorded at first.
                if (!nodeHistory.contains(node)) {
                    nodeHistory.add(node);
                    queue.offer(node);
                }
            }));
        }
    }
}
