/*
 * Runs queued actions one at a time: run() starts the first action, and each complete() callback
 * starts the next one, so animations using this listener play in sequence.
 */
package com.sydetro.touchretouch4.UIMenus;

import com.sydetro.photoeditor.ui.AnimationEndListener;

import java.util.LinkedList;
import java.util.Queue;

public class ChainAnimationManager extends AnimationEndListener implements Runnable {
    private Queue<Runnable> m_actions = new LinkedList<>();

    public void addAction(Runnable action){
        m_actions.add(action);
    }

    @Override
    public void complete() {
        if (!m_actions.isEmpty()){
            m_actions.poll().run();
        }
    }

    @Override
    public void run(){
        // There is no empty check here, so at least one action must be queued before run().
        m_actions.poll().run();
    }
}
