package com.ly.fa.dfa;

import com.ly.fa.FA;

import java.util.Set;

/**
 * DFA 有限自动机
 *
 * @param <T> 事件类型
 */
public class DFA<T> extends FA<T, DFANode<T>, DFANode<T>> {

    /**
     * 构造 DFA 初始化结构
     */
    public DFA() {
        // 初始节点，同时也是当前节点、备用节点
        DFANode<T> start = DFANode.start();
        // One node serves as root, current and backup, so reset and pop on an empty stack return
        // to the start.
        root = start;
        current = start;
        backup = start;
    }

    /**
     * 为新加的节点精选好已存在的下一个节点，前提是下一个节点事件相同。
     * see {@link DFANode#next(Object, DFANode)}
     *
     * @param t    事件
     * @param node 新节点
     * @return DFA
     */
    @Override
    public DFA<T> put(T t, DFANode<T> node) {
        // current moves to the node actually stored. If the event already had a target, that
        // existing node is followed and the argument is dropped. Chained puts build one path.
        current = current.next(t, node);
        return this;
    }

    /**
     * see {@link DFA#move(Object)}
     *
     * @param t 系列事件
     * @return DFA
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public DFA<T> move(T... t) {
        for (T tt : t) {
            current = current.move(tt);
            // An unknown event yields null. Stopping here avoids a NullPointerException on the
            // next event, but reset or pop is needed before moving again.
            if (null == current) {
                break;
            }
        }
        return this;
    }

    /**
     * see {@link DFANode#move(Object)}
     *
     * @param t 事件
     * @return DFA
     */
    @Override
    public DFA<T> move(T t) {
        current = current.move(t);
        return this;
    }

    /**
     * see {@link DFANode#events()}
     *
     * @return 事件集
     */
    @Override
    public Set<T> events() {
        return current.events();
    }

    /**
     * see {@link FA#cloneHelper(FA, java.util.function.Function, java.util.function.BiConsumer)}
     *
     * @return 克隆的 DFA
     */
    @Override
    public DFA<T> clone() {
        DFA<T> dfa = new DFA<>();
        cloneHelper(
                dfa,
                n -> DFANode.of(n),
                (map, fa) -> {
                    fa.current = map.get(this.current);
                    // stash pushes at the front and iteration starts at the front. Appending keeps
                    // the top of the stack on top in the copy.
                    for (DFANode<T> dfaNode : memento) {
                        fa.memento.add(map.get(dfaNode));
                    }
                }
        );
        return dfa;
    }
}
