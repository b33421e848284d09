/*
 * Part of the server stand-in (see StubServer): the archive server of the cloud archive
 * (com.quadavio.cloud.game.archive), the *.archive-cn.example and *.archive-global.example hosts
 * of its constant/SDKUrl. Every call is a POST of a protobuf body (application/proto, messages as
 * in src/main/proto); a 2xx reply carries the path's reply message, any other reply an
 * errors.Error.Status {code: the HTTP status, reason}.
 *
 * Rules:
 * - Each host is a server of its own (one environment of one region): tokens and saves made on
 *   one are unknown to the others.
 * - /auth/generate_token {code, kind, app_id}: the code is a token the U8 server stand-in
 *   (U8Server, same process) issued for the player: its U8 login token (U8Server.TOKENS) or an
 *   OAuth2 code or token (U8Server.OAUTH2: what the game gets from U8UnityContext's login and
 *   getOauth2Token); the user is that token's U8 uid. Any other code is refused with 401
 *   AUTH_U8_FAILED, a kind other than 1 with 401 AUTH_FAILED.
 * - /auth/generate_fake_token {app_id, uid}: a token for that uid; an empty uid: 401 AUTH_FAILED.
 * - A token stands for one user of one app for 24 hours. The archive paths refuse an unknown token
 *   with 401 AUTH_FAILED and an older one with 401 AUTH_TOKEN_EXPIRED.
 * - Saves are kept in memory per app, user and slot. /archive/basicInfo answers the slot's
 *   archive without game_data, /archive/info with it; an empty slot is an archive with no data and
 *   uploaded_at_ts 0. /archive/upload keeps the save, stamped with the time in Unix seconds, and
 *   answers its brief (a GetArchiveBriefReply); /archive/delete forgets it (empty reply).
 * - At most 3 uploads to one slot a minute: the next is refused with 429 ARCHIVE_RATE_LIMIT.
 */
package stubserver;

import api.archive.ArchiveOuterClass.Archive;
import api.archive.ArchiveOuterClass.DeleteArchiveRequest;
import api.archive.ArchiveOuterClass.GetArchiveBriefReply;
import api.archive.ArchiveOuterClass.GetArchiveBriefRequest;
import api.archive.ArchiveOuterClass.GetArchiveReply;
import api.archive.ArchiveOuterClass.GetArchiveRequest;
import api.archive.ArchiveOuterClass.SaveArchiveRequest;
import api.auth.Auth;
import api.common.CommonOuterClass.Common;

import com.google.protobuf.MessageLite;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ArchiveServer implements StubServer.Handler {
    private static final long TOKEN_LIFETIME_MS = 24 * 3600 * 1000L;
    private static final int UPLOADS_PER_MINUTE = 3;

    /** What a token stands for. */
    private static final class Session {
        final String host;
        final int appId;
        final String uid;
        final long issuedAt = System.currentTimeMillis();

        Session(String host, int appId, String uid) {
            this.host = host;
            this.appId = appId;
            this.uid = uid;
        }

        String slot(int slotId) {
            return host + "/" + appId + "/" + uid + "/" + slotId;
        }
    }

    /** token -> its session. */
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    /** Session.slot -> the save kept there. */
    private final Map<String, Archive> saves = new ConcurrentHashMap<>();
    /** Session.slot -> the times (ms) of its uploads in the last minute. */
    private final Map<String, Deque<Long>> uploads = new ConcurrentHashMap<>();

    @Override
    public boolean handles(String host) {
        return host.endsWith(".archive-cn.example") || host.endsWith(".archive-global.example");
    }

    @Override
    public void handle(Call call) throws Exception {
        switch (call.path) {
            case "/auth/generate_token": {
                Auth.GenerateTokenRequest request = Auth.GenerateTokenRequest.parseFrom(call.body);
                String uid = u8Uid(request.getCode());
                if (request.getKind() != 1) {
                    refuse(call, 401, "AUTH_FAILED");
                } else if (uid == null) {
                    refuse(call, 401, "AUTH_U8_FAILED");
                } else {
                    String token = issue(call, request.getAppId(), uid);
                    reply(call, Auth.GenerateTokenReply.newBuilder().setToken(token).build());
                }
                break;
            }
            case "/auth/generate_fake_token": {
                Auth.GenerateFakeTokenRequest request = Auth.GenerateFakeTokenRequest.parseFrom(call.body);
                if (request.getUid().isEmpty()) {
                    refuse(call, 401, "AUTH_FAILED");
                } else {
                    String token = issue(call, request.getAppId(), request.getUid());
                    reply(call, Auth.GenerateFakeTokenReply.newBuilder().setToken(token).build());
                }
                break;
            }
            case "/archive/basicInfo": {
                GetArchiveBriefRequest request = GetArchiveBriefRequest.parseFrom(call.body);
                Session session = session(call, request.getCommon());
                if (session != null) {
                    reply(call, GetArchiveBriefReply.newBuilder().setArchive(brief(saved(session, request.getSlotId()))).build());
                }
                break;
            }
            case "/archive/info": {
                GetArchiveRequest request = GetArchiveRequest.parseFrom(call.body);
                Session session = session(call, request.getCommon());
                if (session != null) {
                    reply(call, GetArchiveReply.newBuilder().setArchive(saved(session, request.getSlotId())).build());
                }
                break;
            }
            case "/archive/upload": {
                SaveArchiveRequest request = SaveArchiveRequest.parseFrom(call.body);
                Session session = session(call, request.getCommon());
                if (session == null) break;
                String slot = session.slot(request.getSlotId());
                if (!admitUpload(slot)) {
                    refuse(call, 429, "ARCHIVE_RATE_LIMIT");
                    break;
                }
                Archive archive = Archive.newBuilder()
                        .setUid(session.uid)
                        .setSlotId(request.getSlotId())
                        .setMetaData(request.getMetaData())
                        .setGameData(request.getGameData())
                        .setUploadedAtTs(System.currentTimeMillis() / 1000)
                        .build();
                saves.put(slot, archive);
                reply(call, GetArchiveBriefReply.newBuilder().setArchive(brief(archive)).build());
                break;
            }
            case "/archive/delete": {
                DeleteArchiveRequest request = DeleteArchiveRequest.parseFrom(call.body);
                Session session = session(call, request.getCommon());
                if (session != null) {
                    saves.remove(session.slot(request.getSlotId()));
                    call.send(200, "application/proto", new byte[0]);
                }
                break;
            }
            default:
                break;
        }
    }

    /** The U8 uid of a token the U8 stand-in issued, or null. */
    private static String u8Uid(String u8Token) {
        JSONObject session = U8Server.TOKENS.get(u8Token);
        return session != null ? session.optString("uid") : U8Server.OAUTH2.get(u8Token);
    }

    private String issue(Call call, int appId, String uid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Session(call.host, appId, uid));
        return token;
    }

    /** The session of the request's token on this host, or null once the call is refused. */
    private Session session(Call call, Common common) throws IOException {
        Session session = tokens.get(common.getToken());
        if (session == null || !session.host.equals(call.host)) {
            refuse(call, 401, "AUTH_FAILED");
            return null;
        }
        if (System.currentTimeMillis() - session.issuedAt > TOKEN_LIFETIME_MS) {
            refuse(call, 401, "AUTH_TOKEN_EXPIRED");
            return null;
        }
        return session;
    }

    private Archive saved(Session session, int slotId) {
        Archive archive = saves.get(session.slot(slotId));
        return archive != null ? archive : Archive.newBuilder().setUid(session.uid).setSlotId(slotId).build();
    }

    private static Archive brief(Archive archive) {
        return archive.toBuilder().clearGameData().build();
    }

    private boolean admitUpload(String slot) {
        Deque<Long> times = uploads.computeIfAbsent(slot, k -> new ArrayDeque<>());
        long now = System.currentTimeMillis();
        synchronized (times) {
            while (!times.isEmpty() && now - times.peekFirst() > 60_000) times.pollFirst();
            if (times.size() >= UPLOADS_PER_MINUTE) return false;
            times.addLast(now);
            return true;
        }
    }

    private static void reply(Call call, MessageLite message) throws IOException {
        call.send(200, "application/proto", message.toByteArray());
    }

    private static void refuse(Call call, int status, String reason) throws IOException {
        errors.Error.Status body = errors.Error.Status.newBuilder().setCode(status).setReason(reason).build();
        call.send(status, "application/proto", body.toByteArray());
    }
}
