/*
 * Stores string values under a key in one of two places: a Context-based store reached through
 * e_2, addressed by rooK and key, or a JSON object kept as a file at a path and read and written
 * through b_2. Each value goes through c_2.b with c_2.a() on write and through c_2.g with c_2.a()
 * on read. Bad arguments and every caught failure end in null or a silent no-op. The two
 * path-based methods lock on a.class, so the file is not read while another call is rewriting it.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import c.c.a.d.h.c_2;
import c.c.a.d.l.b_2;
import c.c.a.d.l.e_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a {
   /**
    * Returns null when ctx is null, when c.c.a.d.f.a.c rejects rooK or key, when the value from
    * e_2.c is rejected by that same check, or when any step throws.
    */
   public static String a(Context ctx, String rooK, String key) {
      if(ctx != null && !c.c.a.d.f.a.c(rooK) && !c.c.a.d.f.a.c(key)) {
         try {
            String content1 = e_2.c(ctx, rooK, key, "");
            if(c.c.a.d.f.a.c(content1)) {
               return null;
            }

            String content2 = c_2.g(c_2.a(), content1);
            return content2;
         } catch (Throwable ignored) {
            return null;
         }
      } else {
         return null;
      }
   }

   public static String a(String path, String key) {
      synchronized(a.class) {
         if(!c.c.a.d.f.a.c(path) && !c.c.a.d.f.a.c(key)) {
            String object;
            try {
               String content = b_2.a(path);
               if(c.c.a.d.f.a.c(content)) {
                  return null;
               } else {
                  JSONObject json = new JSONObject(content);
                  // getString throws when the key is absent, and the catch turns that into null,
                  // so a missing key and a failed read look the same to callers.
                  String value = json.getString(key);
                  if(c.c.a.d.f.a.c(value)) {
                     return null;
                  }

                  object = c_2.g(c_2.a(), value);
               }
            } catch (Throwable ignored) {
               return null;
            }

            return object;
         } else {
            return null;
         }
      }
   }

   public static void a(Context ctx, String rooK, String key, String value) {
      if(!c.c.a.d.f.a.c(rooK) && !c.c.a.d.f.a.c(key) && ctx != null) {
         try {
            String content = c_2.b(c_2.a(), value);
            Map<String, String> values = new HashMap<>();
            values.put(key, content);
            e_2.b(ctx, rooK, values);
         } catch (Throwable ignored) {
         }

      }
   }

   public static void a(String path, String key, String value) {
      synchronized(a.class) {
         if(!c.c.a.d.f.a.c(path) && !c.c.a.d.f.a.c(key)) {
            try {
               String content = b_2.a(path);
               JSONObject jsonObject = new JSONObject();
               // Existing keys are kept: when c.c.a.d.f.a.f accepts the file text, it is parsed
               // and only this key is replaced. Text that fails to parse is discarded, and the
               // file is rewritten holding just this key.
               if(c.c.a.d.f.a.f(content)) {
                  try {
                     jsonObject = new JSONObject(content);
                  } catch (Exception ignored) {
                     jsonObject = new JSONObject();
                  }
               }

               jsonObject.put(key, c_2.b(c_2.a(), value));
               b_2.b(path, jsonObject.toString());
            } catch (Throwable ignored) {
            }

         }
      }
   }
}
