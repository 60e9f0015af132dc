/*
 * Models a type-4 answer whose blanks z1 to z13 and options A to M are plain strings, plus static
 * helpers that move answers through a key/value list of UserAnswer. formatUserAnswer and
 * formatRightAnswer read the blanks of the nested parent object into lists, initUserAnswer makes a
 * blank copy, and the save and remove methods change values by key, joining several picks with
 * "|". formatUserAnswerToJson writes the list as a "parent" JSON object, while isDo, isTrue and
 * isTrueMoreSelect test it. formatKey and formatValue turn an index 0 to 12 into a key or letter,
 * and formatZ and formatABC turn them back.
 */
package com.nordaza.code.model.homework;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:小题答案 - 四想
 */
public class SmallAnswerType4 implements Serializable {

    /**
     * Option strings A to M are split across the class, with H to M declared further down;
     * together they match the 13 letters that formatValue and formatABC convert.
     */
    private String A; //选项
    private String B;
    private String C;
    private String D;
    private String E;
    private String F;
    private String G;

    /**
     * Nested object of the same type. formatUserAnswer and formatRightAnswer read z1 to z13 only
     * from parent, never from the object passed in, so a parsed answer must carry its blanks under
     * parent.
     */
    private SmallAnswerType4 parent;
    private SmallAnswerType4 son;

    /**
     * 变量名以及值
     */
    private String key = "";
    private String value = "";

    /**
     * 把字符串转为 SmallAnswerType4 对象
     *
     * @param data 字符串
     * @return SmallAnswerType4 对象
     */
    public static SmallAnswerType4 getGsonData(String data) {
        // The result comes straight from ModelParser.parseModel with this class as the target
        // type; this method adds no checks of its own.
        return ModelParser.parseModel(data, SmallAnswerType4.class);
    }

    /**
     * 将z格式化
     */
    public static int formatZ(String z) {
        // Starts at -1, so any string other than "z1" to "z13" (for example "z14" or "Z1") maps to
        // -1. A match maps to a zero-based index, so "z10" gives 9. This is the inverse of
        // formatKey. z must not be null, because compareTo is called on it.
        int resultZ = -1;
        //z
        if (z.compareTo("z1") == 0) {
            resultZ = 0;

        } else if (z.compareTo("z2") == 0) {
            resultZ = 1;

        } else if (z.compareTo("z3") == 0) {
            resultZ = 2;

        } else if (z.compareTo("z4") == 0) {
            resultZ = 3;

        } else if (z.compareTo("z5") == 0) {
            resultZ = 4;

        } else if (z.compareTo("z6") == 0) {
            resultZ = 5;

        } else if (z.compareTo("z7") == 0) {
            resultZ = 6;

        } else if (z.compareTo("z8") == 0) {
            resultZ = 7;
        } else if (z.compareTo("z9") == 0) {
            resultZ = 8;
        } else if (z.compareTo("z10") == 0) {
            resultZ = 9;
        } else if (z.compareTo("z11") == 0) {
            resultZ = 10;
        } else if (z.compareTo("z12") == 0) {
            resultZ = 11;
        } else if (z.compareTo("z13") == 0) {
            resultZ = 12;
        }
        return resultZ;
    }

    /**
     * 将ABC格式化
     */
    public static int formatABC(String abc) {
        // Uses the same scheme for option letters: "A" gives 0 and "M" gives 12. Anything else,
        // including lower case or a joined value such as "A|B", stays -1. This is the inverse of
        // formatValue, and abc must not be null.
        int resultABC = -1;
        //A
        if (abc.compareTo("A") == 0) {
            resultABC = 0;

            //B
        } else if (abc.compareTo("B") == 0) {
            resultABC = 1;

            //C
        } else if (abc.compareTo("C") == 0) {
            resultABC = 2;

            //D
        } else if (abc.compareTo("D") == 0) {
            resultABC = 3;

            //E
        } else if (abc.compareTo("E") == 0) {
            resultABC = 4;

            //F
        } else if (abc.compareTo("F") == 0) {
            resultABC = 5;

            //G
        } else if (abc.compareTo("G") == 0) {
            resultABC = 6;

            //H
        } else if (abc.compareTo("H") == 0) {
            resultABC = 7;

            //I
        } else if (abc.compareTo("I") == 0) {
            resultABC = 8;

            //J
        } else if (abc.compareTo("J") == 0) {
            resultABC = 9;

            //K
        } else if (abc.compareTo("K") == 0) {
            resultABC = 10;

            //L
        } else if (abc.compareTo("L") == 0) {
            resultABC = 11;

            //M
        } else if (abc.compareTo("M") == 0) {
            resultABC = 12;
        }
        return resultABC;
    }

    /**
     * 格式化用户回答的内容
     *
     * @param smallAnswerType4 四想
     */
    public static List<UserAnswer> formatUserAnswer(SmallAnswerType4 smallAnswerType4) {
        // A new list is built on every call, so callers may change it freely. Entries appear in z1
        // to z13 order, and a slot that CheckUtil.isEmpty flags is left out. Example: a parent
        // with z1="A", z2 empty and z3="C" gives [z1=A, z3=C], a list of 2.
        List<UserAnswer> userAnswers = new ArrayList<UserAnswer>();

        // A missing answer and a missing parent both give the empty list rather than null.
        if (CheckUtil.isEmpty(smallAnswerType4)) {
            return userAnswers;
        }

        if (CheckUtil.isEmpty(smallAnswerType4.getParent())) {
            return userAnswers;
        }

        SmallAnswerType4 answerType4 = smallAnswerType4.getParent();
        //z1
        if (!CheckUtil.isEmpty(answerType4.getZ1())) {
            // Each block handles one slot: it creates a UserAnswer whose key is the fixed slot
            // name and whose value is the parent's string as stored, so a multi-pick value such as
            // "A|C" passes through unchanged.
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z1");
            userAnswer.setValue(answerType4.getZ1());
            userAnswers.add(userAnswer);
        }

        //z2
        if (!CheckUtil.isEmpty(answerType4.getZ2())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z2");
            userAnswer.setValue(answerType4.getZ2());
            userAnswers.add(userAnswer);
        }

        //z3
        if (!CheckUtil.isEmpty(answerType4.getZ3())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z3");
            userAnswer.setValue(answerType4.getZ3());
            userAnswers.add(userAnswer);
        }

        //z4
        if (!CheckUtil.isEmpty(answerType4.getZ4())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z4");
            userAnswer.setValue(answerType4.getZ4());
            userAnswers.add(userAnswer);
        }

        //z5
        if (!CheckUtil.isEmpty(answerType4.getZ5())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z5");
            userAnswer.setValue(answerType4.getZ5());
            userAnswers.add(userAnswer);
        }

        //z6
        if (!CheckUtil.isEmpty(answerType4.getZ6())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z6");
            userAnswer.setValue(answerType4.getZ6());
            userAnswers.add(userAnswer);
        }

        //z7
        if (!CheckUtil.isEmpty(answerType4.getZ7())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z7");
            userAnswer.setValue(answerType4.getZ7());
            userAnswers.add(userAnswer);
        }

        //z8
        if (!CheckUtil.isEmpty(answerType4.getZ8())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z8");
            userAnswer.setValue(answerType4.getZ8());
            userAnswers.add(userAnswer);
        }

        //z9
        if (!CheckUtil.isEmpty(answerType4.getZ9())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z9");
            userAnswer.setValue(answerType4.getZ9());
            userAnswers.add(userAnswer);
        }

        //z10
        if (!CheckUtil.isEmpty(answerType4.getZ10())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z10");
            userAnswer.setValue(answerType4.getZ10());
            userAnswers.add(userAnswer);
        }

        //z11
        if (!CheckUtil.isEmpty(answerType4.getZ11())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z11");
            userAnswer.setValue(answerType4.getZ11());
            userAnswers.add(userAnswer);
        }

        //z12
        if (!CheckUtil.isEmpty(answerType4.getZ12())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z12");
            userAnswer.setValue(answerType4.getZ12());
            userAnswers.add(userAnswer);
        }

        //z13
        if (!CheckUtil.isEmpty(answerType4.getZ13())) {
            UserAnswer userAnswer = new UserAnswer();
            userAnswer.setKey("z13");
            userAnswer.setValue(answerType4.getZ13());
            userAnswers.add(userAnswer);
        }
        return userAnswers;
    }

    /**
     * 格式化用户回答的正确答案
     *
     * @param smallAnswerType4 四想
     */
    public static List<UserAnswer> formatRightAnswer(SmallAnswerType4 smallAnswerType4) {
        // Performs the same extraction as formatUserAnswer, written as nested checks: the parent's
        // z1 to z13 are read in order and empty slots are skipped. A right-answer list and a user
        // list therefore line up key for key only when both answers fill the same slots.
        List<UserAnswer> rightAnswers = new ArrayList<UserAnswer>();
        if (!CheckUtil.isEmpty(smallAnswerType4)) {
            SmallAnswerType4 answerType4 = smallAnswerType4.getParent();
            if (!CheckUtil.isEmpty(answerType4)) {

                //z1
                if (!CheckUtil.isEmpty(answerType4.getZ1())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z1");
                    userAnswer.setValue(answerType4.getZ1());
                    rightAnswers.add(userAnswer);
                }

                //z2
                if (!CheckUtil.isEmpty(answerType4.getZ2())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z2");
                    userAnswer.setValue(answerType4.getZ2());
                    rightAnswers.add(userAnswer);
                }

                //z3
                if (!CheckUtil.isEmpty(answerType4.getZ3())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z3");
                    userAnswer.setValue(answerType4.getZ3());
                    rightAnswers.add(userAnswer);
                }

                //z4
                if (!CheckUtil.isEmpty(answerType4.getZ4())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z4");
                    userAnswer.setValue(answerType4.getZ4());
                    rightAnswers.add(userAnswer);
                }

                //z5
                if (!CheckUtil.isEmpty(answerType4.getZ5())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z5");
                    userAnswer.setValue(answerType4.getZ5());
                    rightAnswers.add(userAnswer);
                }

                //z6
                if (!CheckUtil.isEmpty(answerType4.getZ6())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z6");
                    userAnswer.setValue(answerType4.getZ6());
                    rightAnswers.add(userAnswer);
                }

                //z7
                if (!CheckUtil.isEmpty(answerType4.getZ7())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z7");
                    userAnswer.setValue(answerType4.getZ7());
                    rightAnswers.add(userAnswer);
                }

                //z8
                if (!CheckUtil.isEmpty(answerType4.getZ8())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z8");
                    userAnswer.setValue(answerType4.getZ8());
                    rightAnswers.add(userAnswer);
                }

                //z9
                if (!CheckUtil.isEmpty(answerType4.getZ9())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z9");
                    userAnswer.setValue(answerType4.getZ9());
                    rightAnswers.add(userAnswer);
                }

                //z10
                if (!CheckUtil.isEmpty(answerType4.getZ10())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z10");
                    userAnswer.setValue(answerType4.getZ10());
                    rightAnswers.add(userAnswer);
                }

                //z11
                if (!CheckUtil.isEmpty(answerType4.getZ11())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z11");
                    userAnswer.setValue(answerType4.getZ11());
                    rightAnswers.add(userAnswer);
                }

                //z12
                if (!CheckUtil.isEmpty(answerType4.getZ12())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z12");
                    userAnswer.setValue(answerType4.getZ12());
                    rightAnswers.add(userAnswer);
                }

                //z13
                if (!CheckUtil.isEmpty(answerType4.getZ13())) {
                    UserAnswer userAnswer = new UserAnswer();
                    userAnswer.setKey("z13");
                    userAnswer.setValue(answerType4.getZ13());
                    rightAnswers.add(userAnswer);
                }
            }
        }

        return rightAnswers;
    }

    /**
     * 初始化UserAnswer值
     */
    public static List<UserAnswer> initUserAnswer(List<UserAnswer> userAnswers) {
        // Builds one fresh UserAnswer per input entry, with the same key and the value "", so the
        // result has the same size and order as the input, and editing it leaves the input objects
        // untouched. Because every value is blank, isDo returns 0 and isTrue returns "0" for this
        // list until a save method fills a slot. An input that CheckUtil.isEmpty flags yields an
        // empty list.
        List<UserAnswer> result = new ArrayList<UserAnswer>();
        if (!CheckUtil.isEmpty(userAnswers)) {
            for (int i = 0; i < userAnswers.size(); i++) {
                UserAnswer userAnswer = new UserAnswer();
                userAnswer.setKey(userAnswers.get(i).getKey());
                userAnswer.setValue("");
                result.add(userAnswer);
            }
        }
        return result;
    }

    /**
     * 格式化key值
     *
     * @param position 下标
     * @return key
     */
    public static String formatKey(int position) {
        //z1
        if (position == 0) {
            // Maps a zero-based position to a blank key: 0 gives "z1" and 12 gives "z13". Any
            // other value, whether negative or above 12, falls to the final else and returns "".
            // This reverses formatZ, so formatKey(formatZ("z7")) is "z7".
            return "z1";

            //z2
        } else if (position == 1) {
            return "z2";

            //z3
        } else if (position == 2) {
            return "z3";

            //z4
        } else if (position == 3) {
            return "z4";

            //z5
        } else if (position == 4) {
            return "z5";

            //z6
        } else if (position == 5) {
            return "z6";

            //z7
        } else if (position == 6) {
            return "z7";

            //z8
        } else if (position == 7) {
            return "z8";

            //z9
        } else if (position == 8) {
            return "z9";

            //z10
        } else if (position == 9) {
            return "z10";

            //z11
        } else if (position == 10) {
            return "z11";

            //z12
        } else if (position == 11) {
            return "z12";

            //z13
        } else if (position == 12) {
            return "z13";
        } else {
            return "";
        }
    }

    /**
     * 格式化value值
     *
     * @param position 下标
     * @return 选项
     */
    public static String formatValue(int position) {
        //A
        if (position == 0) {
            // Returns the option letter for a zero-based position, from 0 for "A" through 12 for
            // "M"; an out-of-range position returns "". This reverses formatABC, so formatValue(2)
            // is "C" and formatABC("C") is 2.
            return "A";

            //B
        } else if (position == 1) {
            return "B";

            //C
        } else if (position == 2) {
            return "C";

            //D
        } else if (position == 3) {
            return "D";

            //E
        } else if (position == 4) {
            return "E";

            //F
        } else if (position == 5) {
            return "F";

            //G
        } else if (position == 6) {
            return "G";
            // H
        } else if (position == 7) {
            return "H";

            //I
        } else if (position == 8) {
            return "I";

            //J
        } else if (position == 9) {
            return "J";

            //K
        } else if (position == 10) {
            return "K";

            //L
        } else if (position == 11) {
            return "L";

            //M
        } else if (position == 12) {
            return "M";

        } else {
            return "";
        }
    }

    /**
     * 格式化填空数据
     *
     * @param smallQuestionType4 填空
     */
    public static List<SmallQuestionType4.ParentBean.ZBean> formatParentData(SmallQuestionType4 smallQuestionType4) {
        // Collects the question's blank beans z1 to z13 from its parent in order, skipping slots
        // that CheckUtil.isEmpty flags. Because skipped slots close up, a bean's list index equals
        // its z number minus one only when no earlier slot was empty. With z2 missing, z3 sits at
        // index 1, while formatKey(1) is "z2".
        List<SmallQuestionType4.ParentBean.ZBean> zBeans = new ArrayList<SmallQuestionType4.ParentBean.ZBean>();

        // Both the question and its parent must be present; otherwise the empty list is returned.
        if (!CheckUtil.isEmpty(smallQuestionType4) && !CheckUtil.isEmpty(smallQuestionType4.getParent())) {
            if (!CheckUtil.isEmpty(smallQuestionType4)) {
                SmallQuestionType4.ParentBean parentBean = smallQuestionType4.getParent();
                if (!CheckUtil.isEmpty(parentBean)) {
                    if (!CheckUtil.isEmpty(parentBean.getZ1())) {
                        zBeans.add(parentBean.getZ1());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ2())) {
                        zBeans.add(parentBean.getZ2());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ3())) {
                        zBeans.add(parentBean.getZ3());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ4())) {
                        zBeans.add(parentBean.getZ4());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ5())) {
                        zBeans.add(parentBean.getZ5());

                    }
                    if (!CheckUtil.isEmpty(parentBean.getZ6())) {
                        zBeans.add(parentBean.getZ6());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ7())) {
                        zBeans.add(parentBean.getZ7());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ8())) {
                        zBeans.add(parentBean.getZ8());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ9())) {
                        zBeans.add(parentBean.getZ9());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ10())) {
                        zBeans.add(parentBean.getZ10());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ11())) {
                        zBeans.add(parentBean.getZ11());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ12())) {
                        zBeans.add(parentBean.getZ12());
                    }

                    if (!CheckUtil.isEmpty(parentBean.getZ13())) {
                        zBeans.add(parentBean.getZ13());
                    }
                }
            }
        }

        return zBeans;
    }

    /**
     * 格式化选项数据
     *
     * @param smallQuestionType4 四想
     */
    public static List<SmallQuestionType4.SonBean.Bean> formatSonData(SmallQuestionType4 smallQuestionType4) {
        // Follows the same pattern for the option beans A to M of the question's son: letter
        // order, with empty options skipped. As with formatParentData, a list index matches
        // formatValue only when no earlier letter is missing.
        List<SmallQuestionType4.SonBean.Bean> zBeans = new ArrayList<SmallQuestionType4.SonBean.Bean>();

        if (!CheckUtil.isEmpty(smallQuestionType4) && !CheckUtil.isEmpty(smallQuestionType4.getSon())) {
            SmallQuestionType4.SonBean sonBean = smallQuestionType4.getSon();
            if (!CheckUtil.isEmpty(sonBean)) {

                //A
                if (!CheckUtil.isEmpty(sonBean.getA())) {
                    zBeans.add(sonBean.getA());
                }

                //B
                if (!CheckUtil.isEmpty(sonBean.getB())) {
                    zBeans.add(sonBean.getB());
                }

                //C
                if (!CheckUtil.isEmpty(sonBean.getC())) {
                    zBeans.add(sonBean.getC());
                }

                //D
                if (!CheckUtil.isEmpty(sonBean.getD())) {
                    zBeans.add(sonBean.getD());
                }

                //E
                if (!CheckUtil.isEmpty(sonBean.getE())) {
                    zBeans.add(sonBean.getE());
                }

                //F
                if (!CheckUtil.isEmpty(sonBean.getF())) {
                    zBeans.add(sonBean.getF());
                }

                //G
                if (!CheckUtil.isEmpty(sonBean.getG())) {
                    zBeans.add(sonBean.getG());
                }

                //H
                if (!CheckUtil.isEmpty(sonBean.getH())) {
                    zBeans.add(sonBean.getH());
                }

                //I
                if (!CheckUtil.isEmpty(sonBean.getI())) {
                    zBeans.add(sonBean.getI());
                }

                //J
                if (!CheckUtil.isEmpty(sonBean.getJ())) {
                    zBeans.add(sonBean.getJ());
                }

                //K
                if (!CheckUtil.isEmpty(sonBean.getK())) {
                    zBeans.add(sonBean.getK());
                }

                //L
                if (!CheckUtil.isEmpty(sonBean.getL())) {
                    zBeans.add(sonBean.getL());
                }

                //M
                if (!CheckUtil.isEmpty(sonBean.getM())) {
                    zBeans.add(sonBean.getM());
                }
            }
        }

        return zBeans;
    }

    /**
     * 保存用户回答java对象
     *
     * @param key            key
     * @param value          Value
     * @param updateUserList 更新前UserAnswer集合
     */
    public static List<UserAnswer> saveUserAnswer(String key, String value, List<UserAnswer> updateUserList) {
        List<UserAnswer> answerList = new ArrayList<UserAnswer>();
        // An input that CheckUtil.isEmpty flags gives a new empty list, not the input itself.
        if (!CheckUtil.isEmpty(updateUserList)) {
            // The copy is a new ArrayList holding the same UserAnswer objects, so setting a value
            // below also changes the entry seen through updateUserList; only the list itself is
            // new.
            answerList.addAll(updateUserList);
            //循环用户学习数据
            for (int i = 0; i < answerList.size(); i++) {
                //寻找对比
                if (answerList.get(i).getKey().compareTo(key) == 0) {
                    //替换掉原本数据
                    answerList.get(i).setValue(value);
                    // Returns at the first entry whose key equals key, so later entries with the
                    // same key keep their old value. If no key matches, the copy comes back
                    // unchanged.
                    return answerList;
                }
            }
        }
        return answerList;
    }

    /**
     * 保存用户回答java对象(多选)
     *
     * @param isSingle       Whether the single selection
     * @param key            key
     * @param value          Value
     * @param updateUserList 更新前UserAnswer集合
     */
    public static List<UserAnswer> saveUserAnswerMoreSelect(boolean isSingle, String key, String value, List<UserAnswer> updateUserList) {
        // Unlike saveUserAnswer, this edits the passed list in place and returns that same list.
        // It does not stop at the first match, so every entry with the key is updated. In single
        // mode the value is replaced; otherwise the pick is appended after "|". Example: the value
        // "A" plus "C" gives "A|C", and then adding "D" gives "A|C|D".
        if (!CheckUtil.isEmpty(updateUserList)) {
            //循环用户学习数据
            for (int i = 0; i < updateUserList.size(); i++) {
                //寻找对比
                if (updateUserList.get(i).getKey().compareTo(key) == 0) {
                    if (isSingle) {
                        //替换掉原本数据
                        updateUserList.get(i).setValue(value);
                    } else {
                        //多选拼接
                        String temp = updateUserList.get(i).getValue();
                        // An empty current value takes the pick alone, so the first pick is stored
                        // without a leading "|".
                        if (CheckUtil.isEmpty(temp)) {
                            //替换掉原本数据
                            updateUserList.get(i).setValue(value);
                        } else {
                            //替换掉原本数据
                            temp += ("|" + value);
                            updateUserList.get(i).setValue(temp);
                        }
                    }
                }
            }
        }
        return updateUserList;
    }

    /**
     * 删除用户回答java对象(多选)
     *
     * @param isSingle 是否为单选
     * @param key      key
     * @param value    Value
     */
    public static List<UserAnswer> removeUserAnswerMoreSelect(boolean isSingle, String key, String value, List<UserAnswer> updateUserList) {
        // Edits the passed list in place. In single mode the first matching key is cleared to "",
        // and the method returns at once.
        if (!CheckUtil.isEmpty(updateUserList)) {
            //循环用户学习数据
            for (int i = 0; i < updateUserList.size(); i++) {
                //寻找对比
                if (updateUserList.get(i).getKey().compareTo(key) == 0) {
                    if (isSingle) {
                        //替换掉原本数据
                        updateUserList.get(i).setValue("");

                        return updateUserList;
                    }

                    //多选拼接
                    String temp = updateUserList.get(i).getValue();

                    //替换掉原本数据
                    if (!CheckUtil.isEmpty(temp)) {
                        // For several picks, the value is split on "|" (escaped because split
                        // takes a regex), the first part equal to value is blanked, and the
                        // remaining non-empty parts are rejoined. Example: "A|C|D" minus "C" gives
                        // the parts [A, "", D] and the result "A|D". Removing a letter that is not
                        // present rebuilds the same string.
                        if (temp.indexOf("|") >= 0) {
                            String[] tempValues = temp.split("\\|");
                            for (int j = 0; j < tempValues.length; j++) {
                                if (tempValues[j].compareTo(value) == 0) {
                                    tempValues[j] = "";
                                    break;
                                }
                            }
                            //清空所有
                            temp = "";

                            // Rebuilding from "" and adding "|" only between kept parts means the
                            // result has no leading, trailing or doubled separators.
                            for (int j = 0; j < tempValues.length; j++) {
                                if (!CheckUtil.isEmpty(tempValues[j])) {
                                    if (CheckUtil.isEmpty(temp)) {
                                        temp = tempValues[j];
                                    } else {
                                        temp += ("|" + tempValues[j]);
                                    }
                                }
                            }

                            updateUserList.get(i).setValue(temp);
                        } else {
                            updateUserList.get(i).setValue("");
                        }
                    }
                }
            }
        }
        return updateUserList;
    }

    /**
     * 将用户回答java对象格式化为json串
     */
    public static String formatUserAnswerToJson(List<UserAnswer> updateUserList) {
        // Returns "" when the list is empty or a JSONException is thrown. Otherwise the result has
        // the shape {"parent":{"z1":"A","z3":"C|D"}}, which mirrors the parent nesting that
        // formatUserAnswer reads.
        if (!CheckUtil.isEmpty(updateUserList)) {
            try {
                JSONObject jsonAnswer = new JSONObject();
                JSONObject jsonParentAnswer = new JSONObject();
                for (int i = 0; i < updateUserList.size(); i++) {
                    UserAnswer userAnswer = updateUserList.get(i);
                    // JSONObject.put replaces an existing key, so if the list holds the same key
                    // twice, the later value wins.
                    jsonParentAnswer.put(userAnswer.getKey(), userAnswer.getValue());
                }
                jsonAnswer.put("parent", jsonParentAnswer);
                return jsonAnswer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 判断题是否有值---是否被做过
     */
    public static int isDo(List<UserAnswer> updateUserList) {
        //是否有
        int result = 0;
        if (!CheckUtil.isEmpty(updateUserList)) {
            for (int i = 0; i < updateUserList.size(); i++) {
                // Returns 1 as soon as any value differs from "". An empty list, or one where
                // every value is blank, gives 0.
                if (updateUserList.get(i).getValue().compareTo("") != 0) {
                    result = 1;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 判断答题是否正确
     *
     * @param userAnswers  用户答案
     * @param rightAnswers 正确答案
     * @return 1 正确   0  错误
     */
    public static String isTrue(List<UserAnswer> userAnswers, List<UserAnswer> rightAnswers) {
        // Returns "0" early when the user list is empty, when any user value is "", or when the
        // two lists differ in size. A right list that CheckUtil.isEmpty flags also leaves the
        // result at "0".
        String result = "0";
        if (CheckUtil.isEmpty(userAnswers)) {
            return result;
        }

        for (int i = 0; i < userAnswers.size(); i++) {
            if (userAnswers.get(i).getValue().compareTo("") == 0) {
                return result;
            }
        }

        if (!CheckUtil.isEmpty(rightAnswers)) {
            if (userAnswers.size() != rightAnswers.size()) {
                return result;
            }
            // Compares values only for pairs whose keys match, and compares them as whole strings,
            // so "A|C" and "C|A" count as different here. A user key with no right counterpart is
            // not checked. Example: user [z1=A, z2=B] against right [z1=A, z2=C] fails at z2 and
            // returns "0".
            for (int i = 0; i < userAnswers.size(); i++) {
                for (int j = 0; j < rightAnswers.size(); j++) {
                    if (userAnswers.get(i).getKey().compareTo(rightAnswers.get(j).getKey()) == 0) {
                        if (userAnswers.get(i).getValue().compareTo(rightAnswers.get(j).getValue()) != 0) {
                            return result;
                        }
                    }
                }
            }

            // Reached only when every key-matched pair agreed, so the result becomes "1".
            result = "1";
        }

        return result;
    }

    /**
     * 判断多选题答题是否正确
     *
     * @param userAnswers  用户答案
     * @param rightAnswers 正确答案
     * @return 1 正确   0  错误
     */
    public static String isTrueMoreSelect(List<UserAnswer> userAnswers, List<UserAnswer> rightAnswers) {
        String result = "1";
        if (CheckUtil.isEmpty(userAnswers)) {
            return "0";
        }

        // Right answers drive the outer loop, and the result starts as "1". A right key with no
        // matching user key is skipped rather than failed. An empty user list returns "0", as in
        // isTrue.
        for (int i = 0; i < rightAnswers.size(); i++) {
            //正确答案
            String rightKey = rightAnswers.get(i).getKey();
            String rightValue = rightAnswers.get(i).getValue();
            for (int j = 0; j < userAnswers.size(); j++) {
                String userKey = userAnswers.get(j).getKey();
                String userValue = userAnswers.get(j).getValue();

                if (rightKey.compareTo(userKey) == 0) {
                    // A matched key with an empty user value fails at once, before any splitting.
                    if (CheckUtil.isEmpty(userValue)) {
                        return "0";
                    }

                    // Both strings are split on "|" and must give the same number of parts, so
                    // "A|C" against "A" fails on the count before any letter is compared.
                    String[] temp1 = rightValue.split("\\|");
                    String[] temp2 = userValue.split("\\|");
                    if (temp1.length != temp2.length) {
                        return "0";
                    }

                    //分割之后为多选的情况
                    if (rightValue.split("\\|").length > 1) {
                        // Each user part is searched for with indexOf in the whole right string,
                        // so order does not matter. Example: right "A|C" and user "C|A" both have
                        // 2 parts, each part is found, and the key passes.
                        String[] tempValue = userValue.split("\\|");
                        for (int k = 0; k < tempValue.length; k++) {
                            if (rightValue.indexOf(tempValue[k]) < 0) {
                                return "0";
                            }
                        }
                    } else {
                        // A single right value must equal the user value exactly.
                        if (rightValue.compareTo(userValue) != 0) {
                            return "0";
                        }
                    }
                }
            }
        }

        // Stays "1" when rightAnswers is empty, because the outer loop does not run. Unlike
        // isTrue, this method does not compare the sizes of the two lists.
        return result;
    }

    public String getA() {
        return A;
    }

    public void setA(String A) {
        this.A = A;
    }

    public String getB() {
        return B;
    }

    public void setB(String B) {
        this.B = B;
    }

    public String getC() {
        return C;
    }

    public void setC(String C) {
        this.C = C;
    }

    public String getD() {
        return D;
    }

    public void setD(String D) {
        this.D = D;
    }

    public String getE() {
        return E;
    }

    public void setE(String E) {
        this.E = E;
    }

    public String getF() {
        return F;
    }

    public void setF(String F) {
        this.F = F;
    }

    public String getG() {
        return G;
    }

    public void setG(String G) {
        this.G = G;
    }

    public SmallAnswerType4 getParent() {
        return parent;
    }

    public void setParent(SmallAnswerType4 parent) {
        this.parent = parent;
    }

    public SmallAnswerType4 getSon() {
        return son;
    }

    public void setSon(SmallAnswerType4 son) {
        this.son = son;
    }

    /**
     * The blank answers z1 to z13 are declared in pieces through the class, with z8 to z13 further
     * down. formatUserAnswer and formatRightAnswer read them in numeric order through their
     * getters.
     */
    private String z1;
    private String z2;
    private String z3;
    private String z4;
    private String z5;
    private String z6;
    private String z7;

    public String getZ1() {
        return z1;
    }

    public void setZ1(String z1) {
        this.z1 = z1;
    }

    public String getZ2() {
        return z2;
    }

    public void setZ2(String z2) {
        this.z2 = z2;
    }

    public String getZ3() {
        return z3;
    }

    public void setZ3(String z3) {
        this.z3 = z3;
    }

    public String getZ4() {
        return z4;
    }

    public void setZ4(String z4) {
        this.z4 = z4;
    }

    public String getZ5() {
        return z5;
    }

    public void setZ5(String z5) {
        this.z5 = z5;
    }

    public String getZ6() {
        return z6;
    }

    public void setZ6(String z6) {
        this.z6 = z6;
    }

    public String getZ7() {
        return z7;
    }

    public void setZ7(String z7) {
        this.z7 = z7;
    }

    public String getH() {
        return H;
    }

    public void setH(String H) {
        this.H = H;
    }

    public String getI() {
        return I;
    }

    public void setI(String I) {
        this.I = I;
    }

    private String H;
    private String I;

    /**
     * Holds one key/value pair of an answer: key is a blank name such as "z3", and value is a
     * letter or several letters joined with "|". Both fields default to "". This matters because
     * isDo, isTrue and isTrueMoreSelect call methods on getKey() and getValue() without a null
     * check.
     */
    public static class UserAnswer implements Serializable {
        /**
         * 变量名以及值
         */
        public String key = "";
        public String value = "";

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public String getJ() {
        return J;
    }

    public void setJ(String J) {
        this.J = J;
    }

    private String J;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getZ10() {
        return z10;
    }

    public void setZ10(String z10) {
        this.z10 = z10;
    }

    private String z10;

    public String getZ8() {
        return z8;
    }

    public void setZ8(String z8) {
        this.z8 = z8;
    }

    private String z8;

    public String getZ9() {
        return z9;
    }

    public void setZ9(String z9) {
        this.z9 = z9;
    }

    private String z9;

    public String getK() {
        return K;
    }

    public void setK(String K) {
        this.K = K;
    }

    public String getL() {
        return L;
    }

    public void setL(String L) {
        this.L = L;
    }

    public String getM() {
        return M;
    }

    public void setM(String M) {
        this.M = M;
    }

    public String getZ11() {
        return z11;
    }

    public void setZ11(String z11) {
        this.z11 = z11;
    }

    public String getZ12() {
        return z12;
    }

    public void setZ12(String z12) {
        this.z12 = z12;
    }

    public String getZ13() {
        return z13;
    }

    public void setZ13(String z13) {
        this.z13 = z13;
    }

    private String K;
    private String L;
    private String M;
    private String z11;
    private String z12;
    private String z13;

}
