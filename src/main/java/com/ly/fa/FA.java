package com.ly.fa;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * FA 基类
 *
 * @param <T> 事件类型
 * @param <N> 运行节点类型
 * @param <F> 节点类型
 */
public abstract class FA<T, N, F extends FANode<T, N, F>> {

    /**
     * 根节点
     */
    protected F root;

    /**
     * 当前节点
     */
    protected N current;

    /**
     * 备用（初始）节点
     */
    protected N backup;

    /**
     * 回溯备忘栈
     */
    protected LinkedList<N> memento = new LinkedList<>();

    /**
     * 安装节点，使用事件换行至下一个节点
     *
     * @param t    事件
     * @param node 下一个节点
     * @return FA
     */
    abstract public FA<T, N, F> put(T t, F node);

    /**
     * 执行某系列事件
     *
     * @param t 系列事件
     * @return FA
     */
    abstract public FA<T, N, F> move(T... t);

    /**
     * 执行某事件
     *
     * @param t 事件
     * @return FA
     */
    abstract public FA<T, N, F> move(T t);

    /**
     * 所有可执行事件
     *
     * @return 事件集
     */
    abstract public Set<T> events();

    /**
     * 重置到备用/初始节点
     *
     * @return FA
     */
    @SuppressWarnings({"unused"})
    public FA<T, N, F> reset() {
        // Only current changes here. The memento stack is kept, so a later pop still returns
        // stashed nodes.
        current = backup;
        return this;
    }

    /**
     * 根节点
     *
     * @return 节点
     */
    public F root() {
        return root;
    }

    /**
     * 当前节点
     *
     * @return 节点
     */
    public N current() {
        return current;
    }

    /**
     * 将当前节点加入备忘栈，入栈
     *
     * @return FA
     */
    public FA<T, N, F> stash() {
        // A null current is never pushed, so the stack holds no nulls. A DFA move on an unknown
        // event leaves current null.
        if (null != current) {
            memento.addFirst(current);
        }
        return this;
    }

    /**
     * 清除备忘栈
     *
     * @return FA
     */
    public FA<T, N, F> clearMemento() {
        memento.clear();
        return this;
    }

    /**
     * 移出备忘栈，出栈
     *
     * @return FA
     */
    public FA<T, N, F> pop() {
        // An empty stack falls back to backup, so pop never leaves current null.
        if (memento.isEmpty()) {
            current = backup;
        } else {
            current = memento.pollFirst();
        }
        return this;
    }

    /**
     * 获取栈顶节点，不执行出栈
     *
     * @return FA
     */
    public FA<T, N, F> peek() {
        if (memento.isEmpty()) {
            current = backup;
        } else {
            // The top stays on the stack, so repeated peeks restore the same node each time.
            current = memento.peekFirst();
        }
        return this;
    }

    /**
     * 默认广度优先输出 FA
     */
    public void print() {
        // Numbers are handed out in first-seen order of the breadth-first walk, so the root is S0.
        // END prints as [S], START as {S} and others as (S). END is checked first. An edge from
        // the root on "a" to a new node prints as "{S0} a (S1)".
        Map<F, Integer> map = new HashMap<>();
        AtomicInteger index = new AtomicInteger(0);
        walk((t, nodes) -> {
            if (!map.containsKey(nodes[0])) {
                map.put(nodes[0], index.getAndIncrement());
            }
            if (!map.containsKey(nodes[1])) {
                map.put(nodes[1], index.getAndIncrement());
            }
            Integer i0 = map.get(nodes[0]);
            Integer i1 = map.get(nodes[1]);
            String s0 = String.format(
                    nodes[0].isEnd() ? "[S%d]" : (nodes[0].isStart() ? "{S%d}" : "(S%d)"),
                    i0
            );
            String s1 = String.format(
                    nodes[1].isEnd() ? "[S%d]" : (nodes[1].isStart() ? "{S%d}" : "(S%d)"),
                    i1
            );
            System.out.printf("%-10s %-15s %-10s%n", s0, t, s1);
        });
    }

    /**
     * 广度优先遍历路径，告诉用户某一事件处理以及走过的路径
     *
     * @param consumer BiConsumer
     */
    public void walk(BiConsumer<T, F[]> consumer) {
        // Only nodes reachable from root are visited.
        root.walk(consumer);
    }

    /**
     * 克隆逻辑帮助方法
     *
     * @param fa         空子类
     * @param generator  节点生成器
     * @param postSetup  克隆后的补全工作
     * @param <C>        子类类型
     */
    @SuppressWarnings({"unchecked"})
    protected <C extends FA<T, N, F>> void cloneHelper(
            C fa,
            Function<FANodeType, F> generator,
            BiConsumer<Map<F, F>, C> postSetup
    ) {
        // 老的映射到新的
        Map<F, F> map = new HashMap<>();
        // 开始节点永远对应
        map.put(this.root, fa.root);

        // 广度遍历老树，复制节点到新树，形成拓扑结构
        this.walk((t, nodes) -> {

            // 当前节点
            F node = map.get(nodes[0]);
            // 下一个节点
            F n = map.containsKey(nodes[1]) ? map.get(nodes[1]) : generator.apply(nodes[1].getType());
            // 记录映射
            map.put(nodes[1], n);
            // 转移
            node.next(t, n);
        });
        // 复制状态
        postSetup.accept(map, fa);
    }
}
