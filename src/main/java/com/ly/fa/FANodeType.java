package com.ly.fa;

/**
 * FANode 节点枚举
 *
 */
public enum FANodeType {
    /**
     * Each node has exactly one of these, and print marks each one differently.
     */
    START, END, NORMAL
}
