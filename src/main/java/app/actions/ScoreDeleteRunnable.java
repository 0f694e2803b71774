package app.actions;

import android.widget.Toast;

import com.example.amblyo_math.ScoreDetailActivity;

import y0.u_2;

public final class ScoreDeleteRunnable implements Runnable {

    public final int kind;
    public final ScoreDetailActivity activity;

    public ScoreDeleteRunnable(ScoreDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                ScoreDetailActivity host = activity;
                // Delete the score's rows from both tables, each in its own transaction.
                l1.c_2 scoreDao = host.database.scoreDao();
                int scoreId = host.scoreId;
                u_2 scoreDb = (u_2) scoreDao.a;
                scoreDb.b();
                b1.i_2 scoreStatement = ((h.d_2) scoreDao.c).c();
                scoreStatement.B(1, scoreId);
                scoreDb.c();
                try {
                    scoreStatement.P();
                    scoreDb.m();
                } finally {
                    scoreDb.k();
                    ((h.d_2) scoreDao.c).q(scoreStatement);
                }
                l1.g_2 itemDao = host.database.scoreItemDao();
                int itemScoreId = host.scoreId;
                u_2 itemDb = (u_2) itemDao.b;
                itemDb.b();
                h.d_2 itemDelete = (h.d_2) itemDao.f;
                b1.i_2 itemStatement = itemDelete.c();
                itemStatement.B(1, itemScoreId);
                itemDb.c();
                try {
                    itemStatement.P();
                    itemDb.m();
                } finally {
                    itemDb.k();
                    itemDelete.q(itemStatement);
                }
                host.runOnUiThread(new ScoreDeleteRunnable(host, 1));
                return;
            default:
                ScoreDetailActivity host1 = activity;
                Toast.makeText(host1,
                        "Score deleted", Toast.LENGTH_SHORT).show();
                host1.finish();
        }
    }
}
