package com.privedor.activity;

/**
 * 投票界面: the vote page of the "url" extra.
 */
public class BrowerVoteActivity extends BrowerActivity {
}
