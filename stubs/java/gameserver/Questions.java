// Stand-in for the app's game server: its question bank, a few questions per game and question type.
package gameserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Questions {

    /** game type, question type code, question type name, title, choices a-d, right choice. */
    private static final String[][] BANK = {
            {"yzdd", "lishi", "历史", "中国历史上第一个统一的封建王朝是？", "秦朝", "汉朝", "周朝", "唐朝", "a"},
            {"yzdd", "lishi", "历史", "“贞观之治”出现在哪个朝代？", "隋朝", "唐朝", "宋朝", "明朝", "b"},
            {"yzdd", "lishi", "历史", "郑和下西洋发生在哪个朝代？", "元朝", "宋朝", "明朝", "清朝", "c"},
            {"yzdd", "lishi", "历史", "赤壁之战中孙刘联军的对手是？", "袁绍", "刘表", "董卓", "曹操", "d"},
            {"yzdd", "dili", "地理", "中国最长的河流是？", "黄河", "长江", "珠江", "黑龙江", "b"},
            {"yzdd", "dili", "地理", "世界上面积最大的海洋是？", "太平洋", "大西洋", "印度洋", "北冰洋", "a"},
            {"yzdd", "dili", "地理", "珠穆朗玛峰位于中国和哪个国家的边境上？", "印度", "不丹", "尼泊尔", "巴基斯坦", "c"},
            {"yzdd", "dili", "地理", "中国面积最大的省级行政区是？", "西藏", "内蒙古", "青海", "新疆", "d"},
            {"zhsc", "tangshi", "唐诗", "“床前明月光”的下一句是？", "疑是地上霜", "举头望明月", "低头思故乡", "月落乌啼霜满天", "a"},
            {"zhsc", "tangshi", "唐诗", "《春晓》的作者是？", "王维", "孟浩然", "李白", "杜甫", "b"},
            {"zhsc", "tangshi", "唐诗", "“白日依山尽”的下一句是？", "更上一层楼", "欲穷千里目", "黄河入海流", "孤帆远影碧空尽", "c"},
            {"zhsc", "tangshi", "唐诗", "“谁知盘中餐”的下一句是？", "汗滴禾下土", "锄禾日当午", "谁言寸草心", "粒粒皆辛苦", "d"},
            {"zhsc", "songci", "宋词", "“明月几时有”的下一句是？", "把酒问青天", "不知天上宫阙", "千里共婵娟", "但愿人长久", "a"},
            {"zhsc", "songci", "宋词", "《声声慢·寻寻觅觅》的作者是？", "辛弃疾", "李清照", "苏轼", "柳永", "b"},
            {"zhsc", "songci", "宋词", "“大江东去，浪淘尽”出自苏轼的哪首词？", "水调歌头", "江城子", "念奴娇·赤壁怀古", "定风波", "c"},
            {"zhsc", "songci", "宋词", "“众里寻他千百度”的作者是？", "陆游", "晏殊", "欧阳修", "辛弃疾", "d"},
            {"wajdc", "cet4", "四级词汇", "apple 的意思是？", "苹果", "香蕉", "橙子", "葡萄", "a"},
            {"wajdc", "cet4", "四级词汇", "library 的意思是？", "实验室", "图书馆", "教室", "食堂", "b"},
            {"wajdc", "cet4", "四级词汇", "environment 的意思是？", "经济", "政府", "环境", "教育", "c"},
            {"wajdc", "cet4", "四级词汇", "improve 的意思是？", "减少", "保持", "拒绝", "改善", "d"},
            {"wajdc", "cet6", "六级词汇", "ambiguous 的意思是？", "含糊的", "明确的", "雄心勃勃的", "古老的", "a"},
            {"wajdc", "cet6", "六级词汇", "comprehensive 的意思是？", "复杂的", "全面的", "可理解的", "竞争的", "b"},
            {"wajdc", "cet6", "六级词汇", "inevitable 的意思是？", "无形的", "无效的", "不可避免的", "不可思议的", "c"},
            {"wajdc", "cet6", "六级词汇", "substantial 的意思是？", "微妙的", "替代的", "随后的", "大量的", "d"},
    };

    static final int TITLE = 3, A = 4, RIGHT = 8;

    private Questions() {
    }

    static String gameName(String gameType) {
        switch (gameType) {
            case "yzdd": return "一站到底";
            case "zhsc": return "中华诗词";
            case "wajdc": return "我爱记单词";
            case "cjlx": return "超级联想";
            default: return "";
        }
    }

    /** The game's question types in bank order: [{questionTypeCode, questionTypeName}]. */
    static List<Map<String, String>> types(String gameType) {
        Map<String, String> names = new LinkedHashMap<>();
        for (String[] q : BANK) {
            if (q[0].equals(gameType)) {
                names.put(q[1], q[2]);
            }
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : names.entrySet()) {
            Map<String, String> type = new LinkedHashMap<>();
            type.put("questionTypeCode", e.getKey());
            type.put("questionTypeName", e.getValue());
            list.add(type);
        }
        return list;
    }

    /** Name of a question type of that game, or null when the game has no such type. */
    static String typeName(String gameType, String typeCode) {
        for (String[] q : BANK) {
            if (q[0].equals(gameType) && q[1].equals(typeCode)) {
                return q[2];
            }
        }
        return null;
    }

    /**
     * Up to count questions for a match, shuffled: those of the type first, then the game's others
     * (the chat screen offers one game's types for every game).
     */
    static List<String[]> pick(String gameType, String typeCode, int count, Random random) {
        List<String[]> ofType = new ArrayList<>(), others = new ArrayList<>();
        for (String[] q : BANK) {
            if (q[0].equals(gameType)) {
                (q[1].equals(typeCode) ? ofType : others).add(q);
            }
        }
        Collections.shuffle(ofType, random);
        Collections.shuffle(others, random);
        ofType.addAll(others);
        return new ArrayList<>(ofType.subList(0, Math.min(count, ofType.size())));
    }
}
