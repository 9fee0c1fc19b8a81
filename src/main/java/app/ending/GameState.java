/*
 * Holds the mutable state of one playthrough as public fields that scenes read and change
 * directly. The workshop scene uses index 2 of the three-entry affection and firstMeeting arrays.
 */
package app.ending;

//Stores the game data

public class GameState {

    public int dayCount = 0;
    public int income = 10;
    public int job = 0;
    public int portrait = 0;
    public int money = 50;
    public int skillPoints[] = {
        1, 1, 1, 0
    };
    public int affection[] = {
        0, 0, 0
    };
    public int itemCounts[] = new int[10];
    public boolean firstMeeting[] = {
        true, true, true
    };
    public boolean eventFlags[] = new boolean[16];
    public boolean taskCompleted[] = new boolean[16];
    /**
     * currentTask starts at -1, outside the 0..15 range of the 16-entry task arrays that follow.
     */
    public int currentTask = -1;
    public String taskNames[] = {
        "搬家助手", "替身",
        "剑术训练", "魔兽退治",
        "石中剑", "魔法教学",
        "维护魔阵", "魔法试验",
        "遗迹探索", "纠纷调解",
        "帮忙开锁", "提神药",
        "设备维护", "生命之水",
        "贤者之石", "征求勇者"
    };
    /**
     * jobNames has 15 entries.
     */
    public String jobNames[] = {
        "士兵", "骑士",
        "玫瑰骑士", "皇家骑士",
        "神圣骑士", "学徒",
        "菜鸟法师", "魔法师",
        "大法师", "古魔法师",
        "清洁工", "初级工匠",
        "高级工匠", "工艺大师",
        "创师"
    };
}
