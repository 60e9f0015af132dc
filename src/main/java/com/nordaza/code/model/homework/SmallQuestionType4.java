/*
 * Holds one question's data as two sides: a parent side of thirteen ZBean slots and a son side of
 * thirteen Bean slots. Each slot has a src, content, a selection flag, a correctness flag and
 * integer links toward the other side. getGsonData builds the whole tree from a JSON string
 * through ModelParser. getParentBeanSrc and getSonBenSrc then turn a zero-based position from 0 to
 * 9 into one of the first ten slots on a side and return that slot's src. The outer class and
 * every nested type implement Serializable, so the parsed tree can be serialized as a single
 * object.
 */
package com.nordaza.code.model.homework;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * package: com.nordaza.code.model.homework
 * describe:类填空
 */
public class SmallQuestionType4 implements Serializable {

    /**
     * Parent side of the question, null until parsing or setParent fills it; it must be set before
     * getParentBeanSrc is called, because that method reads it in every case.
     */
    private ParentBean parent;

    /**
     * Son side of the question, null until parsing or setSon fills it; it must be set before
     * getSonBenSrc is called.
     */
    private SonBean son;

    /**
     * Hands the text to ModelParser.parseModel and returns its result unchanged, so the caller
     * gets whatever that parser yields for text it cannot read.
     */
    public static SmallQuestionType4 getGsonData(String gsonStr){
        SmallQuestionType4 type4 = ModelParser.parseModel(gsonStr, SmallQuestionType4.class);
        return type4;
    }

    public ParentBean getParent() {
        return parent;
    }

    /**
     * describe:根据选项获取父类数据
     *
     * @return java.lang.String 
     */
    public String getParentBeanSrc(int index){
        // Position n maps to slot z(n+1), so 0 reads z1 and 9 reads z10. z11 to z13 have no case,
        // and any index outside 0 to 9, negatives included, skips every case and returns this
        // empty string.
        String src = "";
        switch (index){
            case 0:
                // When CheckUtil.isEmpty reports the slot as empty, src stays the empty string and
                // getSrc is not called; each case repeats this guard.
                if(!CheckUtil.isEmpty(getParent().getZ1())){
                    src = getParent().getZ1().getSrc();
                }
                break;
            case 1:
                if(!CheckUtil.isEmpty(getParent().getZ2())){
                    src = getParent().getZ2().getSrc();
                }
                break;
            case 2:
                if(!CheckUtil.isEmpty(getParent().getZ3())){
                    src = getParent().getZ3().getSrc();
                }
                break;
            case 3:
                if(!CheckUtil.isEmpty(getParent().getZ4())){
                    src = getParent().getZ4().getSrc();
                }
                break;
            case 4:
                if(!CheckUtil.isEmpty(getParent().getZ5())){
                    src = getParent().getZ5().getSrc();
                }
                break;
            case 5:
                if(!CheckUtil.isEmpty(getParent().getZ6())){
                    src = getParent().getZ6().getSrc();
                }
                break;
            case 6:
                if(!CheckUtil.isEmpty(getParent().getZ7())){
                    src = getParent().getZ7().getSrc();
                }
                break;
            case 7:
                if(!CheckUtil.isEmpty(getParent().getZ8())){
                    src = getParent().getZ8().getSrc();
                }
                break;
            case 8:
                if(!CheckUtil.isEmpty(getParent().getZ9())){
                    src = getParent().getZ9().getSrc();
                }
                break;
            case 9:
                // Case 9 reads z10 even though z10 is declared before z8 in ParentBean; only the
                // getter called in each case decides the mapping, not field order.
                if(!CheckUtil.isEmpty(getParent().getZ10())){
                    src = getParent().getZ10().getSrc();
                }
                break;
        }
        return src;
    }

    /**
     * Works the same way as getParentBeanSrc for the son side: index 0 to 9 maps to A to J, so 2
     * reads C, while K to M have no case and other indices return the empty string. Unlike ZBean,
     * a Bean's src has no initializer, so a present Bean whose src was never set makes this return
     * null rather than an empty string.
     */
    public String getSonBenSrc(int index){
        String src = "";
        switch (index){
            case 0:
                // Only the individual Bean is checked here; getSon() itself must already be
                // non-null.
                if(!CheckUtil.isEmpty(getSon().getA())){
                    src = getSon().getA().getSrc();
                }
                break;
            case 1:
                if(!CheckUtil.isEmpty(getSon().getB())){
                    src = getSon().getB().getSrc();
                }
                break;
            case 2:
                if(!CheckUtil.isEmpty(getSon().getC())){
                    src = getSon().getC().getSrc();
                }
                break;
            case 3:
                if(!CheckUtil.isEmpty(getSon().getD())){
                    src = getSon().getD().getSrc();
                }
                break;
            case 4:
                if(!CheckUtil.isEmpty(getSon().getE())){
                    src = getSon().getE().getSrc();
                }
                break;
            case 5:
                if(!CheckUtil.isEmpty(getSon().getF())){
                    src = getSon().getF().getSrc();
                }
                break;
            case 6:
                if(!CheckUtil.isEmpty(getSon().getG())){
                    src = getSon().getG().getSrc();
                }
                break;
            case 7:
                if(!CheckUtil.isEmpty(getSon().getH())){
                    src = getSon().getH().getSrc();
                }
                break;
            case 8:
                if(!CheckUtil.isEmpty(getSon().getI())){
                    src = getSon().getI().getSrc();
                }
                break;
            case 9:
                if(!CheckUtil.isEmpty(getSon().getJ())){
                    src = getSon().getJ().getSrc();
                }
                break;
        }
        return src;
    }

    public void setParent(ParentBean parent) {
        this.parent = parent;
    }

    public SonBean getSon() {
        return son;
    }

    public void setSon(SonBean son) {
        this.son = son;
    }

    /**
     * Static nested, so it can be created and parsed without an outer instance. It implements
     * Serializable because it is a field of the Serializable outer class, and serializing the
     * outer object would otherwise fail.
     */
    public static class ParentBean implements Serializable{

        private ZBean z1;
        private ZBean z2;
        private ZBean z3;
        private ZBean z4;
        private ZBean z5;
        private ZBean z6;
        private ZBean z7;
        private ZBean z10;
        private ZBean z8;
        private ZBean z9;

        /**
         * z11 to z13 are set and read only through their own accessors; no position passed to
         * getParentBeanSrc reaches them.
         */
        private ZBean z11;
        private ZBean z12;
        private ZBean z13;

        public ZBean getZ11() {
            return z11;
        }

        public void setZ11(ZBean z11) {
            this.z11 = z11;
        }

        public ZBean getZ12() {
            return z12;
        }

        public void setZ12(ZBean z12) {
            this.z12 = z12;
        }

        public ZBean getZ13() {
            return z13;
        }

        public void setZ13(ZBean z13) {
            this.z13 = z13;
        }

        public ZBean getZ1() {
            return z1;
        }

        public void setZ1(ZBean z1) {
            this.z1 = z1;
        }

        public ZBean getZ2() {
            return z2;
        }

        public void setZ2(ZBean z2) {
            this.z2 = z2;
        }

        public ZBean getZ3() {
            return z3;
        }

        public void setZ3(ZBean z3) {
            this.z3 = z3;
        }

        public ZBean getZ4() {
            return z4;
        }

        public void setZ4(ZBean z4) {
            this.z4 = z4;
        }

        public ZBean getZ5() {
            return z5;
        }

        public void setZ5(ZBean z5) {
            this.z5 = z5;
        }

        public ZBean getZ6() {
            return z6;
        }

        public void setZ6(ZBean z6) {
            this.z6 = z6;
        }

        public ZBean getZ7() {
            return z7;
        }

        public void setZ7(ZBean z7) {
            this.z7 = z7;
        }

        public ZBean getZ10() {
            return z10;
        }

        public void setZ10(ZBean z10) {
            this.z10 = z10;
        }

        public ZBean getZ8() {
            return z8;
        }

        public void setZ8(ZBean z8) {
            this.z8 = z8;
        }

        public ZBean getZ9() {
            return z9;
        }

        public void setZ9(ZBean z9) {
            this.z9 = z9;
        }

        /**
         * One parent slot. Its strings start empty, isSelect starts at 0, sonIndex and isTrue
         * start at -1, and the link list starts as a new empty ArrayList, so every getter of a
         * freshly constructed slot returns a non-null value until a setter stores null.
         */
        public static class ZBean implements Serializable {
            private String src = "";
            private String content = "";
            private int isSelect = 0;
            private int sonIndex = -1;
            private int isTrue = -1;
            private List<Integer> sonsIndexList = new ArrayList<>();

            /**
             * Returns the stored list object itself, not a copy, so a caller that adds to it
             * changes this slot's links.
             */
            public List<Integer> getSonsIndexList() {
                return sonsIndexList;
            }

            /**
             * Replaces the list reference; passing null makes later getSonsIndexList calls return
             * null.
             */
            public void setSonsIndexList(List<Integer> sonsIndexList) {
                this.sonsIndexList = sonsIndexList;
            }

            public int getIsTrue() {
                return isTrue;
            }

            public void setIsTrue(int isTrue) {
                this.isTrue = isTrue;
            }

            public int getSonIndex() {
                return sonIndex;
            }

            public void setSonIndex(int sonIndex) {
                this.sonIndex = sonIndex;
            }

            public int getIsSelect() {
                return isSelect;
            }

            public void setIsSelect(int isSelect) {
                this.isSelect = isSelect;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getSrc() {
                return src;
            }

            public void setSrc(String src) {
                this.src = src;
            }
        }
    }

    /**
     * Son slots A to M mirror the parent side. getSonBenSrc reaches A to J by position, while K to
     * M are reachable only through their own accessors.
     */
    public static class SonBean implements Serializable {

        private Bean A;
        private Bean B;
        private Bean C;
        private Bean D;
        private Bean E;
        private Bean F;
        private Bean G;
        private Bean H;
        private Bean I;
        private Bean J;
        private Bean K;
        private Bean L;
        private Bean M;

        public Bean getK() {
            return K;
        }

        public void setK(Bean K) {
            this.K = K;
        }

        public Bean getL() {
            return L;
        }

        public void setL(Bean L) {
            this.L = L;
        }

        public Bean getM() {
            return M;
        }

        public void setM(Bean M) {
            this.M = M;
        }

        public Bean getA() {
            return A;
        }

        public void setA(Bean A) {
            this.A = A;
        }

        public Bean getB() {
            return B;
        }

        public void setB(Bean B) {
            this.B = B;
        }

        public Bean getC() {
            return C;
        }

        public void setC(Bean C) {
            this.C = C;
        }

        public Bean getD() {
            return D;
        }

        public void setD(Bean D) {
            this.D = D;
        }

        public Bean getE() {
            return E;
        }

        public void setE(Bean E) {
            this.E = E;
        }

        public Bean getF() {
            return F;
        }

        public void setF(Bean F) {
            this.F = F;
        }

        public Bean getG() {
            return G;
        }

        public Bean getH() {
            return H;
        }

        public void setH(Bean H) {
            this.H = H;
        }

        public Bean getI() {
            return I;
        }

        public void setI(Bean I) {
            this.I = I;
        }

        public Bean getJ() {
            return J;
        }

        public void setJ(Bean J) {
            this.J = J;
        }

        public void setG(Bean G) {
            this.G = G;
        }

        /**
         * One son slot, the mirror of ZBean, with parentIndex and parentsIndexList in place of the
         * son links. src and content start as null here, while the int fields and the list get the
         * same starting values as in ZBean.
         */
        public static class Bean implements Serializable {
            private String src;
            private String content;
            private int isSelect = 0;
            private int parentIndex = -1;
            private int isTrue = -1;
            private List<Integer> parentsIndexList = new ArrayList<>();

            /**
             * Hands out the same list instance held by this Bean, so additions made through it
             * modify this slot.
             */
            public List<Integer> getParentsIndexList() {
                return parentsIndexList;
            }

            public void setParentsIndexList(List<Integer> parentsIndexList) {
                this.parentsIndexList = parentsIndexList;
            }

            public int getIsTrue() {
                return isTrue;
            }

            public void setIsTrue(int isTrue) {
                this.isTrue = isTrue;
            }

            public int getParentIndex() {
                return parentIndex;
            }

            public void setParentIndex(int parentIndex) {
                this.parentIndex = parentIndex;
            }

            public int getIsSelect() {
                return isSelect;
            }

            public void setIsSelect(int isSelect) {
                this.isSelect = isSelect;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getSrc() {
                return src;
            }

            public void setSrc(String src) {
                this.src = src;
            }
        }
    }
}
