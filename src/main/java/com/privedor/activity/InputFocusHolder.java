/*
 * Wraps the given activity in a Box at construction; box is the only field and cannot change
 * afterwards.
 */
package com.privedor.activity;

/*
* 输入框焦点监听的持有者，box 为安装监听的线程。
* VideoPlayActivity.initInputFocusEvent 现在用匿名类自己做这件事，不创建它。
* */
class InputFocusHolder {
    final Box box;
    InputFocusHolder(VideoPlayActivity o){
        box=new Box(o);
    }

    static class Box {
        final VideoPlayActivity activity;
        Box(VideoPlayActivity o){
            activity=o;
        }
    }
}
