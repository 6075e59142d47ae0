/*
 * Writes and reads cache entries in Redis as JSON strings, through the string template held by the
 * RedisTemplateFactory singleton. Values are serialized with fastjson on write and parsed into a
 * caller-given class on read, so a key must be read with a type compatible with what was stored.
 * RedisTemplateFactory.setConnectionFactory must have run first, because until then the template
 * it returns is null.
 */
package com.jk.project.security.cache;

import com.alibaba.fastjson.JSON;
import com.jk.project.security.cache.redis.RedisTemplateFactory;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

public class AuthenticationContext {
    
    private final static Logger log = LoggerFactory.getLogger(AuthenticationContext.class);
    /**
     * 读取缓存并反序列化为指定类型
     */
    public <T> T finalGet(String realKey, Class<T> clazz){
        StringRedisTemplate redisTemplate = RedisTemplateFactory.getInstance().getStringRedisTemplate();
        // StringUtils.isEmpty is true for both null and "", so either key returns null without
        // querying Redis.
        if (StringUtils.isEmpty(realKey)) {
            log.error("get operation key can not be null, now return null");
            return null;
        }
        
        String json = redisTemplate.opsForValue().get(realKey);
        // A missing key and a stored empty string both return null, so callers cannot tell them
        // apart.
        if (StringUtils.isEmpty(json)) {
            log.error("cache value is null, now return null");
            return null;
        }
        T result = JSON.parseObject(json, clazz);
        return result;
    }
    
    public boolean finalPutWithExpiredMillisecond(String realKey, Object value, Long expiredMilliseconds){
        
        StringRedisTemplate redisTemplate = RedisTemplateFactory.getInstance().getStringRedisTemplate();
        boolean isPutOk=false;
        if (value == null) {
            log.error( " operation value can not be null for key-->"
                + realKey + ",now return false");
            return isPutOk;
        }
        // Serialization runs outside the try block, so a fastjson exception propagates instead of
        // producing false.
        String jsonValue = JSON.toJSONString(value);

        try {
            if (log.isDebugEnabled()) {
                log.debug( " operation for key-->{}, expire milliseconds-->{}s",
                    realKey, expiredMilliseconds);
            }
            // Null, zero or negative values take the else branch and store with no expiry; for
            // example 1500 keeps the entry for 1.5 seconds.
            if (expiredMilliseconds != null && expiredMilliseconds>= 1) {
                redisTemplate.opsForValue().set(realKey, jsonValue,expiredMilliseconds, TimeUnit.MILLISECONDS);
            }
            else {
                redisTemplate.opsForValue().set(realKey, jsonValue);
            }
            isPutOk=true;
            
        } catch (Exception e) {
            // A Redis failure is logged and reported as false rather than thrown.
            log.error( " operation  error for key {}", realKey, e);
          
        }

        return isPutOk;
    }

}
