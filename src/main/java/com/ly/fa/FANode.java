package com.ly.fa;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * FA 节点基类
 *
 * @param <T> 事件类型
 * @param <N> 下个节点类型
 * @param <F> 节点类型
 */
public abstract class FANode<T, N, F extends FANode<T, N, F>> {

    /**
     * 节点唯一标识
     */
    protected final String name = UUID.randomUUID().toString();

    /**
     * 节点类型
     */
    protected FANodeType type;

    /**
     * 事件 -> 下一个节点
     */
    protected final Map<T, N> table = new HashMap<>();

    /**
     * The type can still change later through setType. That changes hashCode, so do not retype a
     * node while it is a key in a map or set.
     */
    protected FANode(FANodeType type) {
        this.type = type;
    }

    /**
     * 设置类型
     *
     * @param type 节点类型 {@link FANodeType}
     */
    public void setType(FANodeType type) {
        this.type = type;
    }

    /**
     * 获取类型
     *
     * @return 枚举 {@link FANodeType}
     */
    public FANodeType getType() {
        return type;
    }

    /**
     * 是否属于开始节点
     *
     * @return TRUE 属于开始节点
     */
    @SuppressWarnings({"unused"})
    public boolean isStart() {
        return type == FANodeType.START;
    }

    /**
     * 是否属于结束节点
     *
     * @return TRUE 属于结束节点
     */
    public boolean isEnd() {
        return type == FANodeType.END;
    }

    /**
     * 是否属于普通节点
     *
     * @return TRUE 属于普通节点
     */
    @SuppressWarnings({"unused"})
    public boolean isNormal() {
        return type == FANodeType.NORMAL;
    }

    /**
     * 获取节点名称
     *
     * @return 节点名
     */
    @SuppressWarnings({"unused"})
    public String getName() {
        return name;
    }

    /**
     * 获取所有可执行的事件
     *
     * @return 事件集合
     */
    public Set<T> events() {
        // This is the live key view of table, not a copy. Later next calls show through it.
        return table.keySet();
    }

    /**
     * 设置下个节点，若已经存在该事件下的下一个节点，将针对已有节点进行物尽其用，并不会覆盖。
     *
     * @param t    事件
     * @param node 下一个节点
     * @return 下个节点
     */
    abstract public N next(T t, F node);

    /**
     * 获取走入指定事件后所到达的下一个节点
     *
     * @param t 事件
     * @return 下个节点
     */
    abstract public N move(T t);

    /**
     * 是否包含某指定事件
     *
     * @param t 事件
     * @return TRUE 包含
     */
    @SuppressWarnings({"unused"})
    abstract public boolean has(T t);

    /**
     * 广度遍历路径，告诉用户某一事件处理以及走过的路径
     *
     * @param consumer 每个事件操作后的后置操作，T -> 事件，F lhs -> 当前操作节点，F rhs -> 下个节点
     */
    abstract public void walk(BiConsumer<T, F[]> consumer);

    /**
     * The type is mutable and is part of the hash. A node retyped after insertion into a HashMap
     * or HashSet can no longer be found there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getName(), getType());
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    public boolean equals(Object o) {
        // The name is a random UUID per instance. Two distinct nodes are effectively never equal,
        // so equality acts like identity while the type is unchanged.
        if (this == o) return true;
        if (!(o instanceof FANode)) return false;
        FANode that = (FANode) o;
        return this.getName().equals(that.getName())
                && this.getType() == that.getType();
    }
}
