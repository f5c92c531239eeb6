import com.ly.fa.FANode;
import com.ly.fa.dfa.DFA;
import com.ly.fa.nfa.NFA;
import com.ly.fa.nfa.NFANode;

import java.util.Arrays;

/**
 * 示例：带空事件的 NFA，执行几个单词，再转化为 DFA 并输出
 */
public class Example {

    public static void main(String[] args) {
        // root -a-> s1 -b-> s2 (END), s1 -e-> s2, "e" is the empty event
        NFA<String> nfa = new NFA<>("e");
        NFANode<String> s1 = NFANode.normal();
        NFANode<String> s2 = NFANode.end();
        nfa.put("a", s1).put("b", s2);
        s1.next("e", s2);

        String[][] words = {{"a"}, {"a", "b"}, {"b"}};
        for (String[] word : words) {
            boolean accepted = nfa.reset().move(word).current().stream().anyMatch(FANode::isEnd);
            System.out.println(Arrays.toString(word) + (accepted ? " accepted" : " rejected"));
        }

        DFA<String> dfa = nfa.dfa();
        dfa.print();
    }
}
